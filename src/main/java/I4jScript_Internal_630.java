/*
 * Keeps the target in the same parent folder but replaces its last name segment. The three
 * compile-time variables are joined with single spaces, so "App", "2" and "Pro" give "App 2 Pro".
 */
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;

import java.io.File;
import java.text.MessageFormat;

/*
 * Points the installation directory at a sibling folder named
 * "<app name> <version label> <app class>".
 */
public class I4jScript_Internal_630 extends Script {
    private static final long serialVersionUID = 1;

    private void eval(InstallerContext context, InstallerScreen screen) throws java.lang.Exception {
        // If the current directory has no parent, getParentFile returns null and the new File is
        // just the child name as a relative path.
        File parent = context.getInstallationDirectory().getParentFile();
        String child = MessageFormat.format("{0} {1} {2}",
                context.getCompilerVariable("APPNAME"),
                context.getCompilerVariable("VERSION_LABEL"),
                context.getCompilerVariable("APP_CLASS"));
        File installDir = new File(parent, child);
        // Nothing is created on disk, and only the directory the installer will use changes.
        // evaluate returns null because the script yields no value.
        context.setInstallationDirectory(installDir);
    }

    @Override
    protected java.lang.Object evaluate(java.lang.Object[] screenArgs) throws java.lang.Exception {
        eval((InstallerContext)screenArgs[0], (InstallerScreen)screenArgs[1]);
        return null;
    }

}
