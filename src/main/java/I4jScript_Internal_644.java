/*
 * Moves an older data folder to a new location if the new folder does not exist yet. Both folders
 * sit in a fixed vendor subfolder under dbHomeDir. The old folder's name is a fixed prefix plus
 * APP_CLASS, and the new one is named after sys.fullName.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_644 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context, InstallAction action) throws Exception
	{
        // dbHomeDir must hold a non-null String, or the cast or the concat below throws.
        final String homeDir = (String)context.getVariable("dbHomeDir");
        final File dataDir = new File(homeDir.concat("/StoryRock/").concat(context.getCompilerVariable("sys.fullName")));

    	boolean bRename = false;
        if (!dataDir.exists()) {
            final File oldFile = new File(homeDir.concat("/StoryRock/PrintMaster 7 ").concat(context.getCompilerVariable("APP_CLASS")));
            if (oldFile.exists() && oldFile.isDirectory()) {
            	// renameTo returns false instead of throwing when the move fails, and that flag
            	// becomes the script's result. The result is also false when there is nothing to
            	// move.
            	bRename = oldFile.renameTo( dataDir);
            }
        }
        
		return bRename;
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
