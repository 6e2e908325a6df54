/*
 * Condition that is true when the installer runs on any Windows version, taking only the installer
 * context.
 */
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_642 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context) throws java.lang.Exception {
        // Unlike the checkbox test that excludes Vista and 7, this accepts every Windows release.
        return Util.isWindows();
    }

    @Override
    protected java.lang.Object evaluate(java.lang.Object[] screenArgs) throws java.lang.Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)screenArgs[0]));
    }

}
