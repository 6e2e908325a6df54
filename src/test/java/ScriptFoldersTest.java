/*
 * Runs the scripts that rename, move, remove and register folders and files, building real folders
 * first and checking what exists afterwards. Most tests work under the per-test temporary folder;
 * the Windows shortcut test writes under folders taken from environment variables, so it first
 * deletes what an earlier run left. The scripts are called through ScriptDecisionsTest.run, with
 * the platform chosen by the install4j.os.name property, which is cleared after each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.RegistryView;
import com.install4j.api.windows.WinRegistry;
import com.install4j.runtime.installer.StandInContext;
import com.myjavatools.lib.Files;

import host.HostExample;

import java.io.File;
import java.io.IOException;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scripts that name, move and register folders, on folders made for each test; the Windows ones under the
 * ALLUSERSPROFILE, PUBLIC and USERPROFILE folders that Surefire points at target/.
 */
class ScriptFoldersTest {

    /**
     * The version 7 folder and shortcut name the scripts look for.
     */
    private static final String OLD_NAME = "PrintMaster 7 Gold";
    /**
     * The name the scripts rename and move things to.
     */
    private static final String NEW_NAME = "Design Studio 8 Gold";

    @TempDir
    File dir;

    @AfterEach
    void tearDown() {
        // Without this, a platform set by one test would stay set for the next.
        System.clearProperty("install4j.os.name");
    }

    private static Object run(com.install4j.runtime.installer.helper.Script script, StandInContext context) throws Exception {
        return ScriptDecisionsTest.run(script, context);
    }

    private static File folder(File parent, String name) {
        File folder = new File(parent, name);
        folder.mkdirs();
        return folder;
    }

    /**
     * createNewFile leaves an existing file untouched, so repeated runs do not fail.
     */
    private static File file(File parent, String name) throws IOException {
        File file = new File(parent, name);
        parent.mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    void theInstallationFolderIsNamedAfterTheProductBesideTheCurrentOne() throws Exception {
        StandInContext context = HostExample.context("sys.installationDir=" + new File(dir, "Current"));

        // Not a confirmed update, so the folder is renamed: the installation directory becomes the
        // new name beside Current.
        assertEquals(true, run(new I4jScript_Internal_629(), context));
        run(new I4jScript_Internal_630(), context);

        assertEquals(new File(dir, NEW_NAME), context.getInstallationDirectory());
        context.setVariable("sys.confirmedUpdateInstallation", true);
        // Once the update is confirmed, the rename condition is false.
        assertEquals(false, run(new I4jScript_Internal_629(), context));
    }

    @Test
    void theDataFolderFollowsThePlatform() throws Exception {
        StandInContext context = HostExample.context("sys.userHome=/Users/ann", "dbHomeDir=/data");
        // Group Containers sits under sys.userHome, and the data folder under dbHomeDir/StoryRock.
        assertEquals("/Users/ann/Library/Group Containers", run(new I4jScript_Internal_633(), context));
        assertEquals("/data/StoryRock/" + NEW_NAME, run(new I4jScript_Internal_651(), context));
        context.setVariable("groupContainersDir", "/Users/ann/Library/Group Containers");

        System.setProperty("install4j.os.name", "Mac OS X");
        // The shared data folder differs by platform: a Group Containers child on macOS,
        // ALLUSERSPROFILE on XP, PUBLIC on Windows 7, and null on Linux.
        assertEquals("/Users/ann/Library/Group Containers/PD25M5FQL3.PrintMasterApp", run(new I4jScript_Internal_635(), context));
        System.setProperty("install4j.os.name", "Windows XP");
        assertEquals(System.getenv("ALLUSERSPROFILE"), run(new I4jScript_Internal_635(), context));
        System.setProperty("install4j.os.name", "Windows 7");
        assertEquals(System.getenv("PUBLIC"), run(new I4jScript_Internal_635(), context));
        System.setProperty("install4j.os.name", "Linux");
        assertNull(run(new I4jScript_Internal_635(), context));
    }

    @Test
    void onMacOsTheVersion7FoldersAreMovedWithShellCommands() throws Exception {
        File oldData = folder(dir, "StoryRock/" + OLD_NAME);
        file(oldData, "content.db");
        File oldInstall = folder(dir, OLD_NAME);
        File alias = file(folder(dir, "Desktop"), OLD_NAME);
        StandInContext context = HostExample.context("dbHomeDir=" + dir, "sys.installationDir=" + oldInstall,
                "sys.userHome=" + dir);

        // The three scripts move the data folder, move the installation folder and remove the
        // desktop alias.
        assertEquals(true, run(new I4jScript_Internal_639(), context));
        assertEquals(true, run(new I4jScript_Internal_640(), context));
        assertEquals(true, run(new I4jScript_Internal_641(), context));

        File newData = new File(dir, "StoryRock/" + NEW_NAME);
        // The database file moves with its folder, and the old folder is gone.
        assertTrue(new File(newData, "content.db").exists());
        assertFalse(oldData.exists());
        // The moved data folder is made readable, writable and executable by everyone.
        assertEquals("rwxrwxrwx", PosixFilePermissions.toString(java.nio.file.Files.getPosixFilePermissions(newData.toPath())));
        assertEquals(new File(dir, NEW_NAME), context.getInstallationDirectory());
        assertTrue(new File(dir, NEW_NAME).isDirectory());
        assertFalse(alias.exists());
    }

    @Test
    void onMacOsAnExistingTargetIsNeverMovedOnto() throws Exception {
        File oldData = folder(dir, "StoryRock/" + OLD_NAME);
        folder(dir, "StoryRock/" + NEW_NAME);
        File oldInstall = folder(dir, OLD_NAME);
        folder(dir, NEW_NAME);
        StandInContext context = HostExample.context("dbHomeDir=" + dir, "sys.installationDir=" + oldInstall);

        assertEquals(true, run(new I4jScript_Internal_639(), context));
        assertEquals(true, run(new I4jScript_Internal_640(), context));

        // Each script still returns true, but nothing is moved when the target exists: the old
        // data stays and the installation directory is unchanged.
        assertTrue(oldData.exists());
        assertEquals(oldInstall, context.getInstallationDirectory());
    }

    @Test
    void onWindowsTheVersion7FoldersAreRenamedWithoutOverwriting() throws Exception {
        File oldInstall = folder(dir, OLD_NAME);
        File oldData = folder(dir, "StoryRock/" + OLD_NAME);
        StandInContext context = HostExample.context("dbHomeDir=" + dir, "sys.installationDir=" + oldInstall);

        // The first round renames both folders because neither target exists yet.
        assertEquals(true, run(new I4jScript_Internal_643(), context));
        assertEquals(true, run(new I4jScript_Internal_644(), context));
        assertEquals(new File(dir, NEW_NAME), context.getInstallationDirectory());
        assertTrue(new File(dir, "StoryRock/" + NEW_NAME).isDirectory());

        folder(dir, OLD_NAME);
        folder(dir, "StoryRock/" + OLD_NAME);
        context.setInstallationDirectory(oldInstall);
        // Once the targets exist, both scripts return false and leave the old folders in place.
        assertEquals(false, run(new I4jScript_Internal_643(), context));
        assertEquals(false, run(new I4jScript_Internal_644(), context));
        assertTrue(oldInstall.exists());
        assertTrue(oldData.exists());
    }

    @Test
    void onWindowsTheVersion7ShortcutsAreRemoved() throws Exception {
        System.setProperty("install4j.os.name", "Windows 7");
        File startMenu = new File(System.getenv("ALLUSERSPROFILE").concat("\\Microsoft\\Windows\\Start Menu"));
        File programs = new File(startMenu, "Programs\\" + OLD_NAME);
        // These folders persist between runs, so the renamed Start Menu folder from an earlier run
        // is removed first.
        Files.deleteFile(new File(startMenu, NEW_NAME));
        for (String shortcut : List.of("", " Console", " Uninstaller")) {
            file(programs, OLD_NAME + shortcut + ".lnk");
        }
        file(programs, "Manual.pdf");
        File desktop = file(new File(System.getenv("PUBLIC").concat("\\Desktop")), OLD_NAME + ".lnk");
        File quickLaunch = file(new File(System.getenv("USERPROFILE")
                .concat("\\AppData\\Roaming\\Microsoft\\Internet Explorer\\Quick Launch")), OLD_NAME + ".lnk");
        StandInContext context = HostExample.context();

        assertEquals(true, run(new I4jScript_Internal_645(), context));
        assertEquals(true, run(new I4jScript_Internal_646(), context));
        assertEquals(true, run(new I4jScript_Internal_647(), context));

        // Only the three shortcuts are removed; the rest of the folder is kept under the new name.
        assertEquals(List.of("Manual.pdf"), List.of(new File(startMenu, NEW_NAME).list()));
        assertFalse(programs.exists());
        assertFalse(desktop.exists());
        assertFalse(quickLaunch.exists());
    }

    @Test
    void runtimeFilesAreRegisteredForUninstall() throws Exception {
        StandInContext context = HostExample.context("dbHomeDir=/data", "sys.installationDir=/Applications/App");

        assertEquals(true, run(new I4jScript_Internal_655(), context));
        assertEquals(true, run(new I4jScript_Internal_665(), context));

        // derby.log is registered under dbHomeDir/StoryRock, followed by the uninstaller app under
        // the installation folder.
        assertEquals(List.of(new File("/data/StoryRock/derby.log"), new File("/Applications/App/Uninstaller.app")),
                context.uninstallFiles);
    }

    @Test
    void preferencesAreCopiedIntoThe32BitRegistryView() throws Exception {
        // Java's Windows preferences write a slash before each capital letter, so /Key is the key
        // Key.
        String node = "SOFTWARE\\JavaSoft\\Prefs\\com\\storyrock\\/Print/Master 8 /Platinum";
        WinRegistry.setValue(RegistryRoot.HKEY_LOCAL_MACHINE, node, "/Key", "/A/B/C/D/E-/F/G/H/J/K-/M/N/P");

        assertEquals(true, run(new I4jScript_Internal_661(), HostExample.context()));

        assertTrue(WinRegistry.keyExists(RegistryRoot.HKEY_LOCAL_MACHINE, node, RegistryView.BIT32));
        // The value must appear under the BIT32 view, in the dump's view:root\key={name=value}
        // form.
        assertTrue(WinRegistry.dump().contains("BIT32:HKEY_LOCAL_MACHINE\\" + node + "={/Key=/A/B/C/D/E-/F/G/H/J/K-/M/N/P}"));
    }
}
