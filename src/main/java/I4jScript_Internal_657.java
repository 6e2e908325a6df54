/*
 * Returns whether the installer is running on Windows.
 */
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_657 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context, InstallAction action) throws Exception
	{
    	// This is the platform check from the install4j Util class, and it does not depend on the
    	// context or the action.
    	return Util.isWindows( );
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		// evaluate expects the context at args[0] and the action at args[1].
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
