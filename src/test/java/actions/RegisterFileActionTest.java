/*
 * Checks that the register action answers true and queues, in this order, jword.lic.xml, error.log
 * and output.log in the installation directory among the context's uninstall files.
 */
package actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.runtime.installer.StandInContext;

import host.HostExample;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class RegisterFileActionTest {

    @Test
    void registersTheThreeRuntimeFilesAgainstTheInstallationDirectory() throws Exception {
        StandInContext context = HostExample.context("sys.installationDir=/opt/app");

        assertTrue(new RegisterFileAction().install(context));
        assertEquals(List.of(new File("/opt/app", "jword.lic.xml"), new File("/opt/app", "error.log"),
                new File("/opt/app", "output.log")), context.uninstallFiles);
    }
}
