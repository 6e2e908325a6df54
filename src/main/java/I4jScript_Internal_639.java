/*
 * Uses shell commands to move the application's database folder under dbHomeDir from its older
 * name to the current product name. It first runs mv -f from the old folder to the new one, and
 * only if that succeeds runs chmod -R 777 on the new folder. It returns false if either command
 * reports a positive exit code. Otherwise it returns true, including when the new folder already
 * exists and nothing runs.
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

public class I4jScript_Internal_639 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
        // dbHomeDir must already hold a String, such as the shared folder chosen by the
        // database-home script.
        String dbArea = (String) context.getVariable("dbHomeDir");
        File desired = new File(dbArea.concat("/StoryRock/".concat(context.getCompilerVariable("sys.fullName"))));
        // The old folder name is a fixed prefix plus APP_CLASS, while the new one is sys.fullName,
        // and both sit in the same parent folder.
        String dbDir = dbArea.concat("/StoryRock/PrintMaster 7 ".concat(context.getCompilerVariable("APP_CLASS")));
        boolean retVal = true;

        // An existing target skips both commands, which leaves the result true.
        if (!desired.exists()) {

            List<String> commandList = new ArrayList<>();
            commandList.add("mv");
            commandList.add("-f");
            commandList.add(dbDir);
            commandList.add(desired.getAbsolutePath());

            // The same buffer collects output from both commands.
            StringBuffer output = new StringBuffer();

            Util.logInfo(this, "Preparing to shell out command: ".concat(commandList.toString()));
            int exitCode = ShellUtil.execCommand(commandList.toArray(new String[commandList.size()]), output, null, null, 0, false);
            Util.logInfo(this, "exit code: ".concat(String.valueOf(exitCode)));
            // Only an exit code above zero counts as failure.
            if (exitCode > 0) {
                retVal = false;
            }

            // chmod runs only after a successful move, so it acts only on a folder that mv put in
            // place.
            if (retVal) {

                commandList.clear();
                commandList.add("chmod");
                commandList.add("-R");
                commandList.add("777");
                commandList.add(desired.getAbsolutePath());

                Util.logInfo(this, "Preparing to shell out command: ".concat(commandList.toString()));
                exitCode = ShellUtil.execCommand(commandList.toArray(new String[commandList.size()]), output, null, null, 0, false);
                Util.logInfo(this, "exit code: ".concat(String.valueOf(exitCode)));
                if (exitCode > 0) {
                    retVal = false;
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
