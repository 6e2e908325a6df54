/*
 * Screen validation that keeps a trial build out of a folder already holding a registered
 * installation with major version 6. It looks up the chosen directory in the install4j application
 * registry. When both conditions hold, it shows a warning dialog and returns false, so validation
 * fails. For any other trial install it clears upgradeFromPM6, and it returns true otherwise.
 */
import com.install4j.api.ApplicationRegistry;
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.awt.Font;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class I4jScript_Internal_631 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context, InstallerScreen screen) throws java.lang.Exception {
        boolean isPM6 = false;
        // A directory with no registry entry leaves isPM6 false.
        ApplicationRegistry.ApplicationInfo ai = ApplicationRegistry.getApplicationInfoByDir(context.getInstallationDirectory());
        if (ai != null) {
            String version = ai.getVersion();
            // The version is split on literal dots: "6.0.3" yields "6" and marks the folder, while
            // "16.1" yields "16" and does not.
            String[] versionLines = version.split("\\.");
            if (versionLines[0].contentEquals("6")) {
                isPM6 = true;
            }
        }
        boolean trialMode = context.getBooleanVariable("trialMode");
        if (trialMode && isPM6) {
            JTextArea ta = new JTextArea(MessageFormat.format(
                    "You cannot install {0} into the PrintMaster 6 Platinum folder." +
                            " Please choose another folder to install {0}.",
                    context.getCompilerVariable("sys.fullName")));
            // The label font, no editing, no opaque background and word wrap make the text area
            // look like a two-row label inside the dialog.
            Font font = UIManager.getFont("Label.font");
            ta.setFont(font);
            ta.setColumns(40);
            ta.setRows(2);
            ta.setEditable(false);
            ta.setLineWrap(true);
            ta.setWrapStyleWord(true);
            ta.setOpaque(false);
            JOptionPane.showMessageDialog(Util.getParentWindow(),
                    ta,
                    "Cannot Upgrade Full Version with Trial",
                    JOptionPane.WARNING_MESSAGE);
            // Returning here skips the reset below, so upgradeFromPM6 keeps whatever value it
            // already had.
            return false;
        }

        if (trialMode) {
            // This is reached only for trial builds outside a major-version-6 folder, and
            // non-trial runs leave the variable untouched.
            context.setVariable("upgradeFromPM6", Boolean.FALSE);
        }

        return true;
    }

    @Override
    protected java.lang.Object evaluate(java.lang.Object[] screenArgs) throws java.lang.Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)screenArgs[0], (InstallerScreen)screenArgs[1]));
    }

}
