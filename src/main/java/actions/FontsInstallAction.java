/*
 * Installs the fonts that ship in a Fonts folder beside the installer. On Windows it reads
 * fontMap.properties from that folder, whose keys are font file names and whose values are display
 * names. Each font missing from the system fonts folder is copied there, registered under the HKLM
 * Fonts key if no value of that name exists, and loaded through GDI. On other systems it runs an
 * AppleScript from that folder instead. Problems only raise a warning; install returns false only
 * when the map can't be read or the user cancels.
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
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

public class FontsInstallAction implements InstallAction {

    /**
     * JNA binding to gdi32; INSTANCE is loaded only on Windows and is null elsewhere, so it may be
     * used only inside the Windows branch of install.
     */
    public interface Gdi32 extends Library {

        Gdi32 INSTANCE = Util.isWindows() ? Native.loadLibrary("gdi32", Gdi32.class) : null;

        int AddFontResourceA(String fileName);
    }
    
    /**
     * Set from the APPNAME compiler variable at the start of install and read by showError, so any
     * warning must come after that assignment.
     */
    private String appName;

    @Override
    public boolean install(InstallerContext installerContext) throws UserCanceledException {

        appName = installerContext.getCompilerVariable("APPNAME");
        ProgressInterface progressInterface = installerContext.getProgressInterface();
        progressInterface.setStatusMessage("Installing fonts...");
        progressInterface.setPercentCompleted(0);

        // Fonts are looked up beside the installer file; without one, the process working
        // directory is used instead.
        String fromDir = null;
        File installerFile = installerContext.getInstallerFile();
        if (installerFile != null) {
            fromDir = installerFile.getParent();
        } else {
            fromDir = System.getProperty("user.dir");
        }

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
                showError();
                return false;
            }

            boolean bFontError = false;
            // Each entry gets an equal share of 100 percent, e.g. 4 fonts give 25 each; an empty
            // map gives Infinity without throwing, and the loop then never runs.
            float increment = 100f / fontMap.size();
            float progress = 0f;

            Iterator<Map.Entry<Object, Object>> fonts = fontMap.entrySet().iterator();
            while (fonts.hasNext()) {

                Map.Entry<Object, Object> fontEntry = fonts.next();
                String fontFile = (String) fontEntry.getKey();
                String fontName = (String) fontEntry.getValue();

                // The copy is marked shared, is never removed on uninstall and never overwrites an
                // existing file.
                FileOptions options = new FileOptions();
                options.setShared(true);
                options.setUninstallMode(UninstallMode.NEVER);
                options.setOverwriteMode(OverwriteMode.NEVER);
                try {
                    progressInterface.setDetailMessage(fontName);
                    File dest = new File(to, fontFile);
                    
                    //skip if exists
                    if(!dest.exists()) {
                    
                        //copy to windows fonts folder
                        if (!installerContext.installFile(new File(from, fontFile), dest, options)) {
                            // A failed copy records the error and skips this font's registry, GDI
                            // and progress steps.
                            if (!bFontError) {
                                bFontError = true;
                            }
                            continue;
                        }

                        //check to make sure registry entry does not exist
                        if (WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Fonts", fontName) == null) {
                            //add to registry
                            WinRegistry.setValue(RegistryRoot.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Fonts", fontName, fontFile);

                            // AddFontResourceA returns the number of fonts added, so any result
                            // but 1 counts as a failure.
                            if (Gdi32.INSTANCE.AddFontResourceA(fontFile) != 1) {
                                bFontError = true;
                            }
                        }
                        
                        // Only fonts copied in this run advance the bar; the final call to 100
                        // completes it anyway.
                        progress += increment;
                        progressInterface.setPercentCompleted(Math.round(progress));
                    }

                } catch (UserCanceledException uce) {
                    //canceled user
                    return false;
                }
            }

            // All per-font errors produce a single warning, and install still returns true.
            if (bFontError) {
                this.showError();
            }
        } else {
            
            // run applescript to copy fonts
            from = new File(fromDir, "Fonts");
            // On non-Windows systems an AppleScript in the Fonts folder is run with osascript, and
            // this waits for it to finish; any failure, a nonzero exit status too, only shows the message.
            String copyCmd = from + "/BasicFontCopy.scpt";
            // The array form passes the script path as one argument, so spaces in it survive.
            String[] cmd = {"osascript", copyCmd};
            try {
                Process process = Runtime.getRuntime().exec(cmd);
                if (process.waitFor() != 0) {
                    showError();
                }
            } catch (Exception e) {
                showError();
            }
        }

        progressInterface.setPercentCompleted(100);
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

    private void showError() {
        Util.showMessage("<html>Setup was unable to install one or more fonts included with "+ appName +".<br>" +
                         "You may install these fonts directly by opening the Fonts<br>" +
                         " folder on the "+ appName +" Program Disc.</html>", JOptionPane.WARNING_MESSAGE);
    }
}
