/*
 * Tells whether the installer was built for 64-bit by testing the OS_ARCHITECTURE_SUPPORT compiler
 * variable.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_662 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context, InstallAction action) throws Exception
	{
		String bitness = context.getCompilerVariable("OS_ARCHITECTURE_SUPPORT");
		
		// The match is exact and case-sensitive: x64 gives true, while X64 or x86 gives false. A
		// missing variable makes contentEquals throw.
		return (bitness.contentEquals("x64"));
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
