/*
 * Installs fonts from a folder in the installation directory, then deletes that folder. On Windows
 * it follows fontMap.properties in the Fonts subfolder, with font file names as keys and display
 * names as values. Each font missing from the system fonts folder is copied, registered under the
 * HKLM Fonts key if no value of that name exists, and loaded through gdi32. Elsewhere it runs
 * BasicFontCopy.scpt from the Mac Font Script subfolder with osascript. Problems go to the
 * install4j log and are never shown to the user.
 */
package actions;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.FileOptions;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.OverwriteMode;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallMode;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.SpecialFolder;
import com.install4j.api.windows.WinFileSystem;
import com.install4j.api.windows.WinRegistry;
import com.myjavatools.lib.Files;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class FontsInstallActionNet implements InstallAction {

    public interface Gdi32 extends Library {

        /**
         * Loaded only on Windows and null elsewhere; only the Windows branch calls it.
         */
        Gdi32 INSTANCE = Util.isWindows() ? Native.loadLibrary("gdi32", Gdi32.class) : null;

        int AddFontResourceA(String fileName);
    }
    
    @Override
    public boolean install(InstallerContext installerContext) throws UserCanceledException {

        ProgressInterface progressInterface = installerContext.getProgressInterface();
        progressInterface.setStatusMessage("Installing fonts...");
        progressInterface.setPercentCompleted(0);

        // Sources come from the installation directory, so an earlier step must have placed the
        // font folders there.
        File fromDir = installerContext.getInstallationDirectory();

        File from = null;
        File to = null;
        if (Util.isWindows()) {
            from = new File(fromDir, "Fonts");
            to = WinFileSystem.getSpecialFolder(SpecialFolder.FONTS, true);

            Properties fontMap = new Properties();
            try {
                File fontsFile = new File(from, "fontMap.properties");
                try (FileInputStream fis = new FileInputStream(fontsFile)) {
                    fontMap.load(fis);
                }
            } catch (IOException ex) {
                Util.logError(this, "Unable to load windows font map properties.\n\n" + ex.getMessage());
                // This early return skips the deletion at the end, so the Fonts folder stays in
                // place.
                return false;                
            }

            boolean bFontError = false;
            // With 5 fonts each newly copied one adds 20 percent; an empty map yields Infinity,
            // which goes unused because the loop never runs.
            float increment = 100f / fontMap.size();
            float progress = 0f;

            Iterator<Map.Entry<Object, Object>> fonts = fontMap.entrySet().iterator();
            while (fonts.hasNext()) {

                Map.Entry<Object, Object> fontEntry = fonts.next();
                String fontFile = (String) fontEntry.getKey();
                String fontName = (String) fontEntry.getValue();

                FileOptions options = new FileOptions();
                options.setShared(true);
                options.setUninstallMode(UninstallMode.NEVER);
                options.setOverwriteMode(OverwriteMode.NEVER);
                
                try {
                    progressInterface.setDetailMessage(fontName);
                    File dest = new File(to, fontFile);
                    
                    //skip if already exists
                    if (!dest.exists()){
                    
                        //copy to windows fonts folder
                        if (!installerContext.installFile(new File(from, fontFile), dest, options)) {
                            // A failed copy is logged once after the loop and skips this font's
                            // registry, GDI and progress steps.
                            if (!bFontError) {
                                bFontError = true;
                            }
                            continue;
                        }

                        //check to make sure registry entry does not exist
                        if (WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Fonts", fontName) == null) {
                            //add to registry
                            WinRegistry.setValue(RegistryRoot.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Fonts", fontName, fontFile);

                            // AddFontResourceA returns the number of fonts added; any other result
                            // than 1 is treated as an error.
                            if (Gdi32.INSTANCE.AddFontResourceA(fontFile) != 1) {
                                bFontError = true;
                            }
                        }
                        
                        progress += increment;
                        progressInterface.setPercentCompleted(Math.round(progress));
                    }

                } catch (UserCanceledException uce) {
                    //canceled user
                    return false;
                }
            }

            // Font errors are only logged, and install still returns true.
            if (bFontError) {
                Util.logError(this, "Error encountered while installing windows fonts.");
            }
        } else {            
            // run applescript to copy fonts
            from = new File(fromDir, "Mac Font Script");
            // The absolute path and the array form of exec keep the spaces in the folder name
            // within a single argument.
            String copyCmd = from.getAbsolutePath() + "/BasicFontCopy.scpt";
            String[] cmd = {"osascript", copyCmd};
            try {
                Process process = Runtime.getRuntime().exec(cmd);
                if (process.waitFor() != 0) {
                    Util.logError(this, "Mac font install script ended with an error.");
                }
            } catch (Exception e) {
                Util.logError(this, "Unable to run mac font install script.\n\n" + e.getMessage());
            }
        }

        progressInterface.setPercentCompleted(100);
        // Reached after logged errors as well, so the source folder is deleted whenever install
        // gets this far.
        Files.deleteFile(from);
        return true;
    }

    @Override
    public void rollback(InstallerContext installerContext) {
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public boolean isRollbackSupported() {
        return false;
    }
}
