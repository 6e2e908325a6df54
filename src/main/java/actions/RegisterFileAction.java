/*
 * Registers the jword.lic.xml, error.log and output.log files in the installation directory with
 * the uninstaller, so uninstalling removes them even though this action does not create them.
 */
package actions;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;

public class RegisterFileAction implements InstallAction{

    @Override
    public boolean install(InstallerContext installerContext) throws UserCanceledException {
        
        //add files to uninstaller
        installerContext.registerUninstallFile(new File (installerContext.getInstallationDirectory(), "jword.lic.xml"));
        installerContext.registerUninstallFile(new File (installerContext.getInstallationDirectory(), "error.log"));
        installerContext.registerUninstallFile(new File (installerContext.getInstallationDirectory(), "output.log"));
        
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
        // Rollback does nothing, because registration only affects what a later uninstall removes.
        return false;
    }

}
