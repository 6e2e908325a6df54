/*
 * Decides whether the database needs updating. A fresh install gives false, and a confirmed update
 * gives the DB_UPDATE_NEEDED flag stored in system preferences under the PREFERENCES_NODE node.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.util.prefs.Preferences;

public class I4jScript_Internal_637 extends Script {
    private static final long serialVersionUID = 1;

    private java.lang.Object eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
        boolean updateDB = false;
        String node = "/com/storyrock/".concat(context.getCompilerVariable("PREFERENCES_NODE"));
        // node() returns the node and creates it if it is absent, even when no update was
        // confirmed.
        Preferences prefs = Preferences.systemRoot().node(node);
        if (context.getBooleanVariable("sys.confirmedUpdateInstallation")) {
            // A missing DB_UPDATE_NEEDED entry defaults to true, so an update includes the
            // database step unless the flag was stored as false.
            updateDB = prefs.getBoolean("DB_UPDATE_NEEDED", true);
        }
        return updateDB;
    }

    @Override
    protected java.lang.Object evaluate(java.lang.Object[] screenArgs) throws java.lang.Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)screenArgs[0], (InstallAction)screenArgs[1]));
    }

}
