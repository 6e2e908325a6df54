/*
 * Deletes the old application's shortcut from the all-users desktop and always returns true.
 */
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.windows.WinEnvVars;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_646 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context, InstallAction action) throws Exception
	{
		// XP uses ALLUSERSPROFILE\Desktop and other systems use PUBLIC\Desktop. The chosen
		// environment variable must be set, or concat throws a NullPointerException.
		String desktopDir = Util.isWindowsXP()
                ? WinEnvVars.getenv("ALLUSERSPROFILE").concat("\\Desktop")
                : WinEnvVars.getenv("PUBLIC").concat("\\Desktop");
		// clean shortcut
		String folderName = "PrintMaster 7 ".concat(context.getCompilerVariable("APP_CLASS"));
		// The shortcut name is the fixed prefix plus APP_CLASS plus ".lnk". A missing file is
		// skipped, and a failed delete is ignored.
		File appShortcut = new File(desktopDir, folderName.concat(".lnk"));
		if (appShortcut.exists()){
			appShortcut.delete();
		}
		return true;
	};	
	
	protected Object evaluate(Object[] args) throws Exception {	
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
