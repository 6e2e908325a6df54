/*
 * Decides whether the product key screen must be shown. When the build sets NEEDS_PRODUCT_KEY, it
 * looks for a stored key in the system preferences under a node built from PREFERENCES_NODE. It
 * validates that key with the licensing ProductKey class against the app's major version. On
 * success it stores the key and its type in the installer variables key and type. The result is
 * true unless a stored key validates, and builds without the key requirement get false.
 */
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;
import com.storyrock.licensing.NotInitializedException;
import com.storyrock.licensing.ProductKey;

import java.util.prefs.Preferences;

import screens.ProductKeyScreen;

public class I4jScript_Internal_627 extends Script {
    private static final long serialVersionUID = 1;

    private java.lang.Object eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
        boolean showKeyScreen = false;

        String needsKey = context.getCompilerVariable("NEEDS_PRODUCT_KEY");
        // parseBoolean ignores case and gives false for null or any text other than "true".
        if (Boolean.parseBoolean(needsKey)) {
            showKeyScreen = true;
            String node = "com/storyrock/".concat(context.getCompilerVariable("PREFERENCES_NODE"));
            Preferences root = Preferences.systemRoot();
            // nodeExists checks without creating the node, and a missing node leaves showKeyScreen
            // true.
            if (root.nodeExists(node)) {
                Preferences main = root.node(node);
                boolean okKey = false;
                String key = main.get("Key", null);
                // Only a 15-character value is validated, so absent, shorter or longer keys keep
                // the screen shown.
                if (key != null && key.length() == 15) {
                    try {
                        // The key store is loaded as a resource relative to ProductKeyScreen's
                        // package before any key is checked.
                        ProductKey.init(ProductKeyScreen.class.getResourceAsStream("keyStore.ks"));
                        String appVersion = context.getCompilerVariable("APP_VERSION");
                        // Only the first character is kept as the major version, so "7.1" becomes
                        // "7" and Integer.valueOf gives 7.
                        appVersion = appVersion.substring(0,1);
                        if (ProductKey.isKeyValid(key,
                                ProductKey.STORYROCK_APPS.PRINTMASTER,
                                Integer.valueOf(appVersion))) {
                            context.setVariable("key", key);
                            context.setVariable("type", ProductKey.getType().toString());
                            okKey = true;
                        }
                    } catch (NotInitializedException e) {
                        Util.showErrorMessage(e.getMessage());
                    }
                }

                if (okKey) {
                    showKeyScreen = false;
                }
            }
        }

        return showKeyScreen;
    }

    @Override
    protected java.lang.Object evaluate(java.lang.Object[] screenArgs) throws java.lang.Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)screenArgs[0], (InstallAction)screenArgs[1]));
    }

}
