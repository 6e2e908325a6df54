/*
 * Makes sure a preferences key exists in the 32-bit view of HKEY_LOCAL_MACHINE, then writes each
 * of its string values back under that view. The script returns true when the key existed or was
 * created and every non-null value write succeeded. It stops at the first failed write, and an
 * empty key gives true.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.RegistryView;
import com.install4j.api.windows.WinRegistry;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_661 extends Script {
	private static final long serialVersionUID = 1L;
		
	private boolean eval(InstallerContext context, InstallAction action) throws Exception
	{
		boolean bSetValues = true;
        // The path lies under the area Java's Windows system preferences use. It is kept exactly
        // as stored, including its slash characters.
        final String nodePath = "SOFTWARE\\JavaSoft\\Prefs\\com\\storyrock\\/Print/Master 8 /Platinum";
		
		// If creating the key fails, bSetValues is false and the value loop is skipped.
		if (!WinRegistry.keyExists(RegistryRoot.HKEY_LOCAL_MACHINE, nodePath, RegistryView.BIT32)) {
			bSetValues = WinRegistry.createKey(RegistryRoot.HKEY_LOCAL_MACHINE, nodePath, RegistryView.BIT32);
		}
		
		if (bSetValues) {
			// Names and values are read without a view argument; only the writes name the 32-bit
			// view.
			String[] names = WinRegistry.getValueNames(RegistryRoot.HKEY_LOCAL_MACHINE, nodePath);
			for (String name : names) {
				String value = (String)WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE, nodePath, name);
				if (value != null) {
					// A value that is not a String fails the cast above with a ClassCastException.
					// Null values are skipped and leave bSetValues unchanged.
					bSetValues = WinRegistry.setValue(RegistryRoot.HKEY_LOCAL_MACHINE, nodePath, name, value, RegistryView.BIT32);
				}
				if (!bSetValues) {
					break;
				}
			}
		}		
		
		return bSetValues;
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
