/*
 * Deletes the old application's shortcut from the current user's Quick Launch folder and always
 * returns true.
 */
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.windows.WinEnvVars;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_647 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context, InstallAction action) throws Exception
	{
		// The base is USERPROFILE, plus the XP-style Application Data path on XP or the
		// AppData\Roaming path elsewhere. USERPROFILE must be set, or concat throws.
		String quickLaunchDir = WinEnvVars.getenv("USERPROFILE").concat(Util.isWindowsXP()
                                            ? "\\Application Data\\Microsoft\\Internet Explorer\\Quick Launch"
                                            : "\\AppData\\Roaming\\Microsoft\\Internet Explorer\\Quick Launch");
		String folderName = "PrintMaster 7 ".concat(context.getCompilerVariable("APP_CLASS"));
		// The shortcut name is the fixed prefix plus APP_CLASS plus ".lnk". The boolean result of
		// delete is not checked.
		File appShortcut = new File(quickLaunchDir, folderName.concat(".lnk"));
		if (appShortcut.exists()){
			appShortcut.delete();
		}
		return true;
	};	
	
	protected Object evaluate(Object[] args) throws Exception {	
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
