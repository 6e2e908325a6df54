/*
 * Reports whether an update entry is stored in the updateDescriptorEntry variable.
 */
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_669 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context) throws Exception
	{
		// Only presence matters: any non-null value, of any type, counts as true.
		if (context.getVariable("updateDescriptorEntry") != null) {
			return true;
		}
		return false;
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0]));
	}

}
