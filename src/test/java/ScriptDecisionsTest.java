/*
 * Runs each decision script against a context built from name=value variables and checks the value
 * it returns and the variables, preferences or messages it leaves behind. installedVersion adds a
 * version file under the temporary installation folder for scripts that read the installed
 * version. The system preferences node is removed before each test, and the platform property is
 * cleared after each one, so stored keys, flags and platforms never carry from one test to the
 * next.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.api.SystemInfo;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.runtime.installer.StandInContext;
import com.install4j.runtime.installer.helper.Script;

import host.HostExample;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Dialogs;

/** The scripts that decide: trial and upgrade, platform, options, memory, update check and product key. */
class ScriptDecisionsTest {

    static {
        // Java falls back to its own folder unless the system root's .systemPrefs folder already exists.
        new File(System.getProperty("java.util.prefs.systemRoot"), ".systemPrefs").mkdirs();
    }

    /**
     * A fresh folder per test, used as the installation directory by installedVersion.
     */
    @TempDir
    File dir;

    /**
     * Collects the messages the scripts show; tests compare its messages list.
     */
    private final Dialogs dialogs = new Dialogs();

    @BeforeEach
    void noStoredPreferences() throws Exception {
        // Starts every test without a stored Key, Type or DB_UPDATE_NEEDED.
        Preferences.systemRoot().node("com/storyrock/Design Studio").removeNode();
    }

    @AfterEach
    void tearDown() {
        // Scripts read the platform from this property, so leaving it set would leak one test's
        // platform into the next.
        System.clearProperty("install4j.os.name");
        dialogs.close();
    }

    static Object run(Script script, StandInContext context) throws Exception {
        // Only the context matters to these scripts; the other three arguments are passed as null.
        return script.evaluateScript(context, null, null, null);
    }

    private StandInContext installedVersion(String version, String... variables) throws Exception {
        // With a null version no file is written, but a file from an earlier call in the same test
        // stays behind; tests delete it first.
        if (version != null) {
            new File(dir, ".install4j").mkdirs();
            Files.writeString(new File(dir, ".install4j/version").toPath(), version);
        }
        StandInContext context = HostExample.context(variables);
        context.setInstallationDirectory(dir);
        return context;
    }

    @Test
    void trialAndUpgradeConditionsReadTheirVariables() throws Exception {
        StandInContext context = HostExample.context("sys.confirmedUpdateInstallation=true", "trialMode=true",
                "upgradeFromPM7=true", "upgradeTrial=true");

        // Each of these scripts returns true when its variable is set to true.
        assertEquals(true, run(new I4jScript_Internal_621(), context));
        assertEquals(true, run(new I4jScript_Internal_622(), context));
        assertEquals(true, run(new I4jScript_Internal_623(), context));
        assertEquals(true, run(new I4jScript_Internal_636(), context));
        assertEquals(true, run(new I4jScript_Internal_650(), context));
        // This one is false until the TRIAL_LABEL compiler variable is set to Trial.
        assertEquals(false, run(new I4jScript_Internal_624(), context));
        context.compilerVariables.setProperty("TRIAL_LABEL", "Trial");
        assertEquals(true, run(new I4jScript_Internal_624(), context));
    }

    @Test
    void anUpdateOverVersion7IsRecognisedByTheInstalledVersion() throws Exception {
        // 7.1.2 counts as an update over version 7; 6.0.0 and a missing version file do not.
        assertEquals(true, run(new I4jScript_Internal_625(), installedVersion("7.1.2", "sys.confirmedUpdateInstallation=true")));
        assertEquals(false, run(new I4jScript_Internal_625(), installedVersion("6.0.0", "sys.confirmedUpdateInstallation=true")));
        new File(dir, ".install4j/version").delete();
        assertEquals(false, run(new I4jScript_Internal_625(), installedVersion(null, "sys.confirmedUpdateInstallation=true")));
    }

    @Test
    void aTrialIsWarnedOffUpdatingVersion7() throws Exception {
        StandInContext full = HostExample.context("upgradeFromPM7=true", "sys.confirmedUpdateInstallation=true");
        // A full version passes, and its variable is left as the string "true" it was given.
        assertEquals(true, run(new I4jScript_Internal_626(), full));
        assertEquals("true", full.getVariable("sys.confirmedUpdateInstallation"));

        StandInContext trial = HostExample.context("trialMode=true", "upgradeFromPM7=true", "sys.confirmedUpdateInstallation=true");
        // A trial also passes, but it shows one warning and sets the variable to Boolean false, so
        // the update is no longer confirmed.
        assertEquals(true, run(new I4jScript_Internal_626(), trial));
        assertEquals(List.of("You cannot upgrade your full version of PrintMaster 7 with Design Studio 8 Gold."
                + " You will be prompted to choose a different folder for Design Studio 8 Gold."), dialogs.messages);
        assertEquals(false, trial.getVariable("sys.confirmedUpdateInstallation"));
    }

    @Test
    void aTrialCannotGoIntoAVersion6Folder() throws Exception {
        // A trial into a folder holding version 6.5 is refused with a message.
        assertEquals(false, run(new I4jScript_Internal_631(), installedVersion("6.5", "trialMode=true")));
        assertTrue(dialogs.messages.get(0).startsWith("You cannot install Design Studio 8 Gold into"));

        StandInContext trialOver7 = installedVersion("7.0", "trialMode=true", "upgradeFromPM6=true");
        // A trial over version 7.0 passes, but upgradeFromPM6 is reset to false.
        assertEquals(true, run(new I4jScript_Internal_631(), trialOver7));
        assertEquals(false, trialOver7.getVariable("upgradeFromPM6"));

        new File(dir, ".install4j/version").delete();
        StandInContext fullIntoNew = installedVersion(null, "upgradeFromPM6=true");
        // A full install into a folder without a version file passes, keeps upgradeFromPM6 as
        // "true" and adds no second message, so only one message is shown in all.
        assertEquals(true, run(new I4jScript_Internal_631(), fullIntoNew));
        assertEquals("true", fullIntoNew.getVariable("upgradeFromPM6"));
        assertEquals(1, dialogs.messages.size());
    }

    @Test
    void platformConditionsFollowThePlatformPlayed() throws Exception {
        // The same context is reused while the platform property changes, so each script reads the
        // platform afresh on every run.
        StandInContext context = HostExample.context();
        System.setProperty("install4j.os.name", "Windows XP");
        assertEquals(true, run(new I4jScript_Internal_632(), context));
        assertEquals(true, run(new I4jScript_Internal_642(), context));
        assertEquals(true, run(new I4jScript_Internal_657(), context));
        assertEquals(true, run(new I4jScript_Internal_658(), context));
        assertEquals(false, run(new I4jScript_Internal_634(), context));

        System.setProperty("install4j.os.name", "Windows 7");
        // Windows 7 turns the first condition false but leaves the second true.
        assertEquals(false, run(new I4jScript_Internal_632(), context));
        assertEquals(true, run(new I4jScript_Internal_642(), context));

        System.setProperty("install4j.os.name", "Mac OS X");
        assertEquals(true, run(new I4jScript_Internal_634(), context));
        assertEquals(true, run(new I4jScript_Internal_638(), context));
        assertEquals(true, run(new I4jScript_Internal_663(), context));
        assertEquals(false, run(new I4jScript_Internal_657(), context));

        // This one stays true until OS_ARCHITECTURE_SUPPORT is set to x86.
        assertEquals(true, run(new I4jScript_Internal_662(), context));
        context.compilerVariables.setProperty("OS_ARCHITECTURE_SUPPORT", "x86");
        assertEquals(false, run(new I4jScript_Internal_662(), context));
    }

    @Test
    void optionsAndNamesFollowTheChoicesMade() throws Exception {
        StandInContext context = HostExample.context("createDesktopLinkAction=true", "createQuicklaunchIconAction=false",
                "executeLauncherAction=true", "deleteDataOption=true");

        assertEquals("Design Studio 8 Gold", run(new I4jScript_Internal_648(), context));
        assertEquals(true, run(new I4jScript_Internal_649(), context));
        // Running that script also sets component 52246 to false.
        assertEquals(false, context.components.get("52246"));
        assertEquals(true, run(new I4jScript_Internal_659(), context));
        assertEquals(true, run(new I4jScript_Internal_664(), context));
        assertEquals(false, run(new I4jScript_Internal_660(), context));
        assertEquals(true, run(new I4jScript_Internal_667(), context));
        assertEquals(true, run(new I4jScript_Internal_666(), context));
        // In unattended mode the last script returns false even though deleteDataOption is true.
        context.unattended = true;
        assertEquals(false, run(new I4jScript_Internal_666(), context));
    }

    @Test
    void maximumHeapIsClampedOnX86AndHalvedOnX64() throws Exception {
        long megabytes = SystemInfo.getPhysicalMemory() / 1024 / 1024;
        StandInContext context = HostExample.context();

        // On x64 the heap is half of physical memory, rounded; 8192 MB, for example, gives
        // -Xmx4096m.
        assertEquals("-Xmx" + Math.round(megabytes * 0.5) + "m", run(new I4jScript_Internal_656(), context));
        context.compilerVariables.setProperty("OS_ARCHITECTURE_SUPPORT", "x86");
        // Setting OS_ARCHITECTURE_SUPPORT to x86 gives a fixed -Xmx1024m whatever the memory.
        assertEquals("-Xmx1024m", run(new I4jScript_Internal_656(), context));
    }

    @Test
    void theUpdateCheckOffersTheNewestNewerVersion() throws Exception {
        StandInContext context = HostExample.context("updateDescriptor=8.0.0,7.9.0:100,8.2.0:1572864,8.1.0:2048");
        // Before an entry has been stored in updateDescriptorEntry, the condition is false.
        assertEquals(false, run(new I4jScript_Internal_669(), context));

        UpdateDescriptorEntry entry = (UpdateDescriptorEntry) run(new I4jScript_Internal_668(), context);
        context.setVariable("updateDescriptorEntry", entry);

        assertEquals(true, run(new I4jScript_Internal_669(), context));
        // 8.2.0 is the newest listed version, and its size of 1572864 bytes is 1572864 / 1048576 =
        // 1.5 MB.
        assertEquals("8.2.0", run(new I4jScript_Internal_670(), context));
        assertEquals("1.5 MB", run(new I4jScript_Internal_671(), context));
        // With only the older 7.9.0 listed beside 8.0.0, no entry is returned.
        assertNull(run(new I4jScript_Internal_668(), HostExample.context("updateDescriptor=8.0.0,7.9.0:100")));
    }

    @Test
    void theKeyScreenIsShownWhenAKeyIsNeededEvenWithAStoredKey() throws Exception {
        StandInContext context = HostExample.context("key=ABCDE-FGHJK-MNP", "type=FULL");
        // The key screen shows while no key is stored.
        assertEquals(true, run(new I4jScript_Internal_627(), context));

        assertEquals(true, run(new I4jScript_Internal_652(), context));
        Preferences stored = Preferences.systemRoot().node("com/storyrock/Design Studio");
        assertEquals("ABCDE-FGHJK-MNP", stored.get("Key", null));
        // Type is stored as UTF-8 bytes, while Key is a plain string.
        assertEquals("FULL", new String(stored.getByteArray("Type", null), "UTF-8"));

        // It still shows after the key has been stored, and stops only when NEEDS_PRODUCT_KEY is
        // false.
        assertEquals(true, run(new I4jScript_Internal_627(), context));
        context.compilerVariables.setProperty("NEEDS_PRODUCT_KEY", "false");
        assertEquals(false, run(new I4jScript_Internal_627(), context));
    }

    @Test
    void theDatabaseIsUpdatedOnAConfirmedUpdateUnlessThePreferencesSayNot() throws Exception {
        StandInContext context = HostExample.context("sys.confirmedUpdateInstallation=true", "doUpdateDatabase=true");
        assertEquals(true, run(new I4jScript_Internal_637(), context));
        assertEquals(true, run(new I4jScript_Internal_654(), context));

        // A stored DB_UPDATE_NEEDED of false overrides the confirmed update; a context without the
        // variables is false too.
        Preferences.systemRoot().node("com/storyrock/Design Studio").putBoolean("DB_UPDATE_NEEDED", false);
        assertEquals(false, run(new I4jScript_Internal_637(), context));
        assertEquals(false, run(new I4jScript_Internal_637(), HostExample.context()));
    }
}
