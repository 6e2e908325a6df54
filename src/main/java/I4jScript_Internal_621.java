/*
 * Install4j condition script that returns the boolean installer variable
 * sys.confirmedUpdateInstallation, which is true once an update of an existing installation is
 * confirmed.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_621 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
        return context.getBooleanVariable("sys.confirmedUpdateInstallation");
    }

    @Override
    protected java.lang.Object evaluate(java.lang.Object[] screenArgs) throws java.lang.Exception {
        // The runtime passes the context at index 0 and the action at index 1, and the boolean
        // result is boxed for return.
        return PrimitiveWrapper.wrap(eval((InstallerContext)screenArgs[0], (InstallAction)screenArgs[1]));
    }

}
