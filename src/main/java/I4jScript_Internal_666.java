/*
 * Allows the launcher to run only when executeLauncherAction is true and the installer is not
 * running unattended.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_666 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context, InstallAction action) throws Exception
	{
		// An unattended run returns false even when the variable is true.
		if (context.getBooleanVariable("executeLauncherAction") && !context.isUnattended())
			return true;
		else
			return false;
		
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
