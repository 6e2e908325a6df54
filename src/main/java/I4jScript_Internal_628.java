/*
 * Screen condition that returns the boolean installer variable showProductKeyScreen, so the screen
 * appears only when that variable is true.
 */
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_628 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context, InstallerScreen screen) throws java.lang.Exception {
        return context.getBooleanVariable("showProductKeyScreen");
    }

    @Override
    protected java.lang.Object evaluate(java.lang.Object[] screenArgs) throws java.lang.Exception {
        // Screen scripts receive the context at index 0 and an InstallerScreen, not an
        // InstallAction, at index 1.
        return PrimitiveWrapper.wrap(eval((InstallerContext)screenArgs[0], (InstallerScreen)screenArgs[1]));
    }

}
