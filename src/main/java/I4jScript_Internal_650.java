/*
 * Exposes the upgradeTrial installer variable as a boolean condition.
 */
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_650 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context) throws Exception
	{
		return context.getBooleanVariable("upgradeTrial");
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		// This script takes only the context, so evaluate reads args[0] alone.
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0]));
	}

}
