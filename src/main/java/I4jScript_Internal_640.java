/*
 * Renames the installation folder when its path ends with the older name, a fixed prefix plus
 * APP_CLASS. It moves the folder to a sibling named after sys.fullName using mv -f. On success the
 * installer's installation directory is repointed at the new folder. The result is false only when
 * mv reports a positive exit code. Any other folder name, or an existing target, changes nothing
 * and returns true.
 */
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;
import com.storyrock.util.ShellUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class I4jScript_Internal_640 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
        boolean retVal = true;

        String installationDir = (String) context.getVariable("sys.installationDir");
        String oldFolderName = "PrintMaster 7 ".concat(context.getCompilerVariable("APP_CLASS"));
        // endsWith compares plain text, so any path whose last characters match the old name
        // qualifies.
        if (installationDir.endsWith(oldFolderName)) {
            File desired = new File(installationDir);
            File dest = new File(desired.getParentFile(), context.getCompilerVariable("sys.fullName"));

            // If the target already exists, nothing is moved and the installation directory stays
            // unchanged.
            if (!dest.exists()) {

                List<String> commandList = new ArrayList<>();
                commandList.add("mv");
                commandList.add("-f");
                commandList.add(desired.getAbsolutePath());
                commandList.add(dest.getAbsolutePath());

                StringBuffer output = new StringBuffer();

                Util.logInfo(this, "Preparing to shell out command: ".concat(commandList.toString()));
                int exitCode = ShellUtil.execCommand(commandList.toArray(new String[commandList.size()]), output, null, null, 0, false);
                Util.logInfo(this, "exit code: ".concat(String.valueOf(exitCode)));
                if (exitCode > 0) {
                    retVal = false;
                } else {
                    // Updating the context makes later actions use the moved folder instead of the
                    // old path, which no longer exists.
                    context.setInstallationDirectory(dest);
                }

            }
        }

        return retVal;
    }

    @Override
    protected java.lang.Object evaluate(java.lang.Object[] screenArgs) throws java.lang.Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)screenArgs[0], (InstallAction)screenArgs[1]));
    }

}
