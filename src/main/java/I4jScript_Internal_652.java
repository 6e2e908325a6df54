/*
 * Stores the key and type installer variables in Java's system preferences, under a node named by
 * a fixed vendor prefix plus APPNAME.
 */
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.util.prefs.Preferences;

public class I4jScript_Internal_652 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context, InstallAction action) throws Exception
	{
		String key = (String)context.getVariable("key");
		String type = (String)context.getVariable("type");
		String name = context.getCompilerVariable("APPNAME");
		
		// node creates the node when it is missing. systemRoot means the machine-wide preference
		// tree.
		Preferences pref = Preferences.systemRoot().node("com/storyrock/"+name);
		// This write sits outside the try block, so a null key makes put throw out of eval rather
		// than return false.
		pref.put("Key", key);
		
		try{
			// type is stored as its UTF-8 bytes, which putByteArray Base64-encodes. Any failure
			// here, including a null type, is logged and returned as false.
			pref.putByteArray("Type", type.getBytes("UTF-8"));
			return true;
			
		}catch(Exception e){
			Util.logError(this, e.getMessage());
			return false;
		}
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
