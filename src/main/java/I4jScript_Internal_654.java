/*
 * Exposes the doUpdateDatabase installer variable as a boolean condition.
 */
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_654 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context) throws Exception
	{
		return context.getBooleanVariable("doUpdateDatabase");
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		// Only the context is passed, so evaluate reads args[0] alone.
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0]));
	}

}
