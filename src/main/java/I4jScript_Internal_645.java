/*
 * Removes three known shortcuts from an old all-users Start Menu program folder, then renames that
 * folder after sys.fullName. The folder name is a fixed prefix plus APP_CLASS. Nothing happens
 * when the folder is absent, and the script returns true whether or not the deletes and the rename
 * succeed.
 */
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.windows.WinEnvVars;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_645 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context, InstallAction action) throws Exception
	{
		String startMenuPath = "";
		String allUsersDir = WinEnvVars.getenv("ALLUSERSPROFILE");
		// On Windows XP the Start Menu is taken directly under ALLUSERSPROFILE, and on any other
		// system under Microsoft\Windows. ALLUSERSPROFILE must be set, or concat throws.
		if (!Util.isWindowsXP()) {
			startMenuPath = allUsersDir.concat("\\Microsoft\\Windows\\Start Menu");
		}
		else {
			startMenuPath = allUsersDir.concat("\\Start Menu");
		}
		String folderName = "PrintMaster 7 ".concat(context.getCompilerVariable("APP_CLASS"));
		File programFolder = new File(startMenuPath, "Programs\\"+folderName);
		if (programFolder.exists()) {
			// The shortcut names are the folder name plus ".lnk", " Console.lnk" and "
			// Uninstaller.lnk". A failed delete is ignored.
			File appShortcut = new File(programFolder, folderName + ".lnk");
			if (appShortcut.exists()){
				appShortcut.delete();
			}
			appShortcut = new File(programFolder, folderName + " Console.lnk");
			if (appShortcut.exists()){
				appShortcut.delete();
			}
			appShortcut = new File(programFolder, folderName + " Uninstaller.lnk");
			if (appShortcut.exists()){
				appShortcut.delete();
			}
			// The folder stays in Programs and only its name changes. The rename result is
			// discarded.
			programFolder.renameTo( new File( programFolder.getParentFile(), context.getCompilerVariable("sys.fullName")));
		}
		return true;
	};	
	
	protected Object evaluate(Object[] args) throws Exception {	
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
