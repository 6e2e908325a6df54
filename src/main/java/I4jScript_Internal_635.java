/*
 * Picks the shared data folder for the application database. On macOS it is a fixed
 * group-container subfolder under groupContainersDir, on Windows XP it is ALLUSERSPROFILE, and on
 * Vista or later it is PUBLIC. Any other system gets null.
 */
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.windows.WinEnvVars;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_635 extends Script {
    private static final long serialVersionUID = 1;

    private java.lang.Object eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
        String dbHomeDir = null;
        if (Util.isMacOS()) {
            // groupContainersDir must already hold a String, because the fixed subfolder name is
            // appended to it with a slash.
            String groupContainers = (String) context.getVariable("groupContainersDir");
            dbHomeDir = groupContainers.concat("/PD25M5FQL3.PrintMasterApp");
        } else if (Util.isWindowsXP()) {
            // XP is tested before isAtLeastWindowsVista, so it uses the older environment
            // variable.
            dbHomeDir = WinEnvVars.getenv("ALLUSERSPROFILE");
        } else if (Util.isAtLeastWindowsVista()) {
            dbHomeDir = WinEnvVars.getenv("PUBLIC");
        }
        return dbHomeDir;
    }

    @Override
    protected java.lang.Object evaluate(java.lang.Object[] screenArgs) throws java.lang.Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)screenArgs[0], (InstallAction)screenArgs[1]));
    }

}
