/*
 * Builds the data-folder path from dbHomeDir, the fixed vendor subfolder and sys.fullName. This
 * matches the target of the data-folder rename script.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_651 extends Script {
	private static final long serialVersionUID = 1L;
		
	private Object eval(InstallerContext context, InstallAction action) throws Exception
	{
		String dbHomeDir = (String)context.getVariable("dbHomeDir");
		// dbHomeDir must be a non-null String. The parts are joined with forward slashes, for
		// example D gives D/<vendor>/<full name>.
		return dbHomeDir.concat("/StoryRock/").concat(context.getCompilerVariable("sys.fullName"));
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
