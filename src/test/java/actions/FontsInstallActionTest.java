/*
 * Tests the two font install actions. Setup makes a Fonts folder in the temporary dir holding two
 * font files and a fontMap.properties that names each file's registry value. The tests then check
 * the copies under %WINDIR%\Fonts, the values under the Fonts registry key, the progress on the
 * context and any message dialogs. Each test starts with an empty Windows fonts folder and both
 * names unregistered. Teardown clears the system properties that setup set and stops the Dialogs
 * timer so it stops closing windows.
 */
package actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.WinRegistry;
import com.install4j.runtime.installer.StandInContext;
import com.myjavatools.lib.Files;

import host.HostExample;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Dialogs;

/**
 * Both fonts actions with the stand-in playing Windows, %WINDIR% under target/ (set by Surefire), and the gdi32
 * stand-in that the build puts in target/ (found through jna.library.path, also set by Surefire).
 */
class FontsInstallActionTest {

    /**
     * WINDIR is read once when the class loads; if it were unset, the null parent would leave just
     * "Fonts", relative to the working directory.
     */
    private static final File WINDOWS_FONTS = new File(System.getenv("WINDIR"), "Fonts");
    private static final String FONTS_KEY = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Fonts";

    @TempDir
    File dir;

    private File fonts;
    private StandInContext context;
    private final Dialogs dialogs = new Dialogs();

    @BeforeEach
    void windowsWithTwoUnregisteredFonts() throws IOException {
        System.setProperty("install4j.os.name", "Windows 7");
        // Removes copies left by an earlier test, so a font already in the folder exists only
        // where a test writes one.
        Files.deleteFile(WINDOWS_FONTS);
        fonts = new File(dir, "Fonts");
        fonts.mkdirs();
        write(new File(fonts, "alpha.ttf"), "alpha");
        write(new File(fonts, "beta.ttf"), "beta");
        // Keys are font file names and values the registry names that the tests read back.
        write(new File(fonts, "fontMap.properties"), "alpha.ttf=Alpha (TrueType)\nbeta.ttf=Beta (TrueType)\n");
        // A null value reads back as not registered.
        registerAs("Alpha (TrueType)", null);
        registerAs("Beta (TrueType)", null);
        // The installer file is never written; it and sys.installationDir both point at dir, so
        // the Fonts folder lies beside the one and inside the other.
        System.setProperty("install4j.installerFile", new File(dir, "setup.exe").getPath());
        context = HostExample.context("sys.installationDir=" + dir);
    }

    @AfterEach
    void tearDown() {
        System.clearProperty("install4j.os.name");
        System.clearProperty("install4j.installerFile");
        dialogs.close();
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        java.nio.file.Files.writeString(file.toPath(), text);
    }

    private static void registerAs(String fontName, String fontFile) {
        WinRegistry.setValue(RegistryRoot.HKEY_LOCAL_MACHINE, FONTS_KEY, fontName, fontFile);
    }

    private static Object registered(String fontName) {
        return WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE, FONTS_KEY, fontName);
    }

    private static String read(String font) throws IOException {
        return java.nio.file.Files.readString(Path.of(WINDOWS_FONTS.getPath(), font));
    }

    @Test
    void copiesAndRegistersTheFontsBesideTheInstaller() throws Exception {
        assertTrue(new FontsInstallAction().install(context));

        assertEquals("alpha", read("alpha.ttf"));
        assertEquals("beta", read("beta.ttf"));
        assertEquals("alpha.ttf", registered("Alpha (TrueType)"));
        assertEquals("beta.ttf", registered("Beta (TrueType)"));
        // 100 shows the action carried its progress through to the end.
        assertEquals(100, context.percentCompleted);
        assertEquals(0, dialogs.messages.size());
    }

    @Test
    void aFontAlreadyRegisteredIsCopiedButItsRegistryValueKept() throws Exception {
        // A value unlike the file name, so a kept value can be told apart from one the action
        // writes.
        registerAs("Alpha (TrueType)", "x");

        assertTrue(new FontsInstallAction().install(context));

        assertEquals("alpha", read("alpha.ttf"));
        assertEquals("x", registered("Alpha (TrueType)"));
        assertEquals("beta.ttf", registered("Beta (TrueType)"));
        assertEquals(0, dialogs.messages.size());
    }

    @Test
    void netCopiesAndRegistersTheFontsFromTheInstalledFolderAndDeletesIt() throws Exception {
        assertTrue(new FontsInstallActionNet().install(context));

        assertEquals("alpha", read("alpha.ttf"));
        assertEquals("beta", read("beta.ttf"));
        assertEquals("beta.ttf", registered("Beta (TrueType)"));
        // The Net action is expected to delete its source Fonts folder once the fonts are copied.
        assertFalse(fonts.exists());
    }

    @Test
    void withoutAFontMapTheActionsAnswerFalse() throws Exception {
        new File(fonts, "fontMap.properties").delete();

        // Both actions run on the same setup and only one text is awaited, so this does not show
        // which action raised the message.
        assertFalse(new FontsInstallActionNet().install(context));
        assertFalse(new FontsInstallAction().install(context));
        assertTrue(dialogs.await("unable to install one or more fonts"));
    }

    @Test
    void aMissingFontFileShowsOneErrorButTheActionAnswersTrue() throws Exception {
        // A missing file should cost a message but not the result: install still answers true,
        // alpha is still copied, and exactly one dialog appears.
        new File(fonts, "beta.ttf").delete();

        assertTrue(new FontsInstallAction().install(context));

        assertTrue(dialogs.await("unable to install one or more fonts"));
        assertEquals(1, dialogs.messages.size());
        assertEquals("alpha", read("alpha.ttf"));
    }

    @Test
    void aFontAlreadyInTheFontsFolderIsLeftAsItIs() throws Exception {
        // The content differs from the source, so an overwrite would show.
        write(new File(WINDOWS_FONTS, "alpha.ttf"), "installed earlier");

        assertTrue(new FontsInstallAction().install(context));

        assertEquals("installed earlier", read("alpha.ttf"));
        assertEquals("beta", read("beta.ttf"));
    }

    @Test
    void onMacOsWithoutOsascriptTheActionTakesItsErrorPath() throws Exception {
        // Overrides the Windows name from setup; the error message, not the return value, shows
        // the failure.
        System.setProperty("install4j.os.name", "Mac OS X");

        assertTrue(new FontsInstallAction().install(context));

        assertTrue(dialogs.await("unable to install one or more fonts"));
    }
}
