/*
 * Returns the new version of the update entry held in updateDescriptorEntry.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_670 extends Script {
	private static final long serialVersionUID = 1L;
		
	private Object eval(InstallerContext context, InstallAction action) throws Exception
	{
        // The variable must hold a non-null UpdateDescriptorEntry, which is what the presence
        // check on updateDescriptorEntry tests. Otherwise the cast or the call throws.
        UpdateDescriptorEntry ude = (UpdateDescriptorEntry)context.getVariable("updateDescriptorEntry");
        return ude.getNewVersion();
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
