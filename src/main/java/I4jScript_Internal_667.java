/*
 * Exposes the uninstaller's deleteDataOption variable as a boolean condition.
 */
import com.install4j.api.context.UninstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_667 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(UninstallerContext context) throws Exception
	{
        return context.getBooleanVariable("deleteDataOption");
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		// The argument is cast to UninstallerContext, not InstallerContext, so this script is for
		// the uninstaller only.
		return PrimitiveWrapper.wrap(eval((UninstallerContext) args[0]));
	}

}
