/*
 * Registers the Uninstaller.app bundle in the installation directory with the uninstaller so that
 * it is removed on uninstall. The script then returns true.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_665 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context, InstallAction action) throws Exception
	{
        final String installDir = (String)context.getVariable("sys.installationDir");
        // sys.installationDir must be a non-null String. The path is joined with a forward slash,
        // so /Applications/X gives /Applications/X/Uninstaller.app.
        final File uninstallerApp = new File(installDir.concat("/").concat("Uninstaller.app"));
        context.registerUninstallFile(uninstallerApp);
        return true;
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
