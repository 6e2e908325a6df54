/*
 * Renames the current installation folder to a sibling named after sys.fullName using
 * File.renameTo, not a shell command. On success it repoints the installer's installation
 * directory, and it returns true only when the rename actually happened.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_643 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
        boolean retVal = false;

        String installationDir = (String) context.getVariable("sys.installationDir");
        File desired = new File(installationDir);
        File dest = new File(desired.getParentFile(), context.getCompilerVariable("sys.fullName"));
        // The rename is tried only when the target is absent and the source exists as a directory;
        // otherwise the result is false and nothing changes.
        if (!dest.exists() && desired.exists() && desired.isDirectory()) {
            // renameTo reports failure by returning false instead of throwing, so the directory is
            // switched only on a true result.
            retVal = desired.renameTo(dest);
            if (retVal) {
                context.setInstallationDirectory(dest);
            }
        }

        return retVal;
    }

    @Override
    protected java.lang.Object evaluate(java.lang.Object[] screenArgs) throws java.lang.Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)screenArgs[0], (InstallAction)screenArgs[1]));
    }

}
