/*
 * Decides whether a confirmed update targets an installation whose registered version has major
 * part 7. It looks up the existing installation in the install4j application registry by the
 * current installation directory and compares the text before the first dot of its version.
 */
import com.install4j.api.ApplicationRegistry;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_625 extends Script {
    private static final long serialVersionUID = 1;

    private java.lang.Object eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
        boolean retVal = false;
        // Without a confirmed update there is no existing installation to inspect, so the result
        // stays false.
        boolean upgrade = context.getBooleanVariable("sys.confirmedUpdateInstallation");
        if (upgrade) {
            ApplicationRegistry.ApplicationInfo ai = ApplicationRegistry.getApplicationInfoByDir(context.getInstallationDirectory());
            // A directory with no registered application also leaves the result false.
            if (ai != null) {
                String version = ai.getVersion();
                // split takes a regex, so the dot is escaped: "7.2.1" gives "7" and true, while
                // "17.0" gives "17" and false.
                String[] versionLines = version.split("\\.");
                if (versionLines[0].contentEquals("7")) {
                    retVal = true;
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
