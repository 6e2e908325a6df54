/*
 * Removes a leftover desktop item, named with a fixed prefix plus APP_CLASS, from the user's
 * Desktop by running rm on it. The exit code is only logged. The script returns true in every
 * case, so a failed removal does not fail the action.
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

public class I4jScript_Internal_641 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
        String userHome = (String)context.getVariable("sys.userHome");
        String desktopName = "PrintMaster 7 ".concat(context.getCompilerVariable("APP_CLASS"));
        // The path is resolved against sys.userHome, so a home of "/Users/a" gives
        // "/Users/a/Desktop/" followed by the name.
        File desktopShortCut = new File(userHome, "Desktop/".concat(desktopName));
        // rm runs only when the item exists, and plain rm without -r removes files and links but
        // not directories.
        if (desktopShortCut.exists()) {
            List<String> commandList = new ArrayList<>();
            commandList.add("rm");
            commandList.add(desktopShortCut.getAbsolutePath());
            StringBuffer output = new StringBuffer();
            Util.logInfo(this, "Preparing to shell out command: ".concat(commandList.toString()));
            int exitCode = ShellUtil.execCommand(commandList.toArray(new String[commandList.size()]), output, null, null, 0, false);
            Util.logInfo(this, "exit code: ".concat(String.valueOf(exitCode)));
        }
        return true;
    }

    @Override
    protected java.lang.Object evaluate(java.lang.Object[] screenArgs) throws java.lang.Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)screenArgs[0], (InstallAction)screenArgs[1]));
    }

}
