/*
 * Registers a log file in the data home's vendor folder with the uninstaller so that it is removed
 * on uninstall. The script then returns true.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_655 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context, InstallAction action) throws Exception
	{
        final String homeDir = (String)context.getVariable("dbHomeDir");
        // The path is dbHomeDir plus the fixed vendor folder plus derby.log. dbHomeDir must hold a
        // non-null String, or the concat throws.
        final File derbyLog = new File(homeDir.concat("/StoryRock/").concat("derby.log"));
        context.registerUninstallFile(derbyLog);

		return true;
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
