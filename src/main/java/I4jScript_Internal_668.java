/*
 * Picks the update entry that applies to the running installation from the update descriptor
 * stored in the updateDescriptor variable.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_668 extends Script {
	private static final long serialVersionUID = 1L;
		
	private Object eval(InstallerContext context, InstallAction action) throws Exception
	{
        // The variable must hold a non-null UpdateDescriptor. Otherwise the cast throws, or the
        // call throws a NullPointerException.
        final UpdateDescriptor ud = (UpdateDescriptor)context.getVariable("updateDescriptor");
        // Whatever getPossibleUpdateEntry yields is returned unchanged as the script's value.
        return ud.getPossibleUpdateEntry();
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
