/*
 * Checkbox form-component script that returns true only on Windows XP or later, excluding Windows
 * Vista and Windows 7.
 */
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JCheckBox;

public class I4jScript_Internal_632 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context, FormComponent parent, FormEnvironment env, JCheckBox checkBox) throws java.lang.Exception {
        // XP and releases after Windows 7 pass all three tests, while Vista and 7 fall through to
        // false.
        if (Util.isAtLeastWindowsXP() && !Util.isWindowsVista() && !Util.isWindows7()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected java.lang.Object evaluate(java.lang.Object[] screenArgs) throws java.lang.Exception {
        // Form component scripts receive four arguments: the context, the parent component, the
        // form environment and the checkbox. None of them is used here.
        return PrimitiveWrapper.wrap(eval((InstallerContext)screenArgs[0], (FormComponent)screenArgs[1], (FormEnvironment)screenArgs[2], (JCheckBox)screenArgs[3]));
    }

}
