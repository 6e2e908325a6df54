/*
 * Deselects one installation component, looked up by a fixed id, and always returns true.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_649 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context, InstallAction action) throws Exception
	{
		// The id must match a component in the project. A null lookup result would make
		// setSelected throw a NullPointerException.
		context.getInstallationComponentById("52246").setSelected(false);
		return true;
	};	
	
	protected Object evaluate(Object[] args) throws Exception {	
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
