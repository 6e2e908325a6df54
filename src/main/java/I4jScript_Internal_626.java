/*
 * Warns when a trial build would upgrade an existing full installation, meaning both trialMode and
 * upgradeFromPM7 are set. It shows the message in a warning dialog as read-only, word-wrapped
 * text. It then clears sys.confirmedUpdateInstallation, so the update no longer counts as
 * confirmed. The script returns true in every case, so it never blocks its step: its effect is the
 * dialog and the cleared variable.
 */
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.awt.Font;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class I4jScript_Internal_626 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
        boolean trialMode = context.getBooleanVariable("trialMode");
        boolean upgrade = context.getBooleanVariable("upgradeFromPM7");
        if (trialMode && upgrade) {
            // no upgrading from PM7 with trial version
            JTextArea ta = new JTextArea(MessageFormat.format(
                    "You cannot upgrade your full version of PrintMaster 7 with {0}." +
                            " You will be prompted to choose a different folder for {0}.",
                    context.getCompilerVariable("sys.fullName")));
            // The look-and-feel label font makes the text area read like ordinary dialog text
            // instead of an input field.
            Font font = UIManager.getFont("Label.font");
            ta.setFont(font);
            // With 40 columns, 3 rows, no editing, no opaque background and word wrap, the text
            // area acts as a multi-line label inside the dialog.
            ta.setColumns(40);
            ta.setRows(3);
            ta.setEditable(false);
            ta.setLineWrap(true);
            ta.setWrapStyleWord(true);
            ta.setOpaque(false);
            JOptionPane.showMessageDialog(Util.getParentWindow(),
                    ta,
                    "Cannot Upgrade Full Version with Trial",
                    JOptionPane.WARNING_MESSAGE);
            // Clearing the flag makes every condition that reads sys.confirmedUpdateInstallation
            // see false from here on, including the negated screen condition.
            context.setVariable("sys.confirmedUpdateInstallation", Boolean.FALSE);
        }
        return true;
    }

    @Override
    protected java.lang.Object evaluate(java.lang.Object[] screenArgs) throws java.lang.Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)screenArgs[0], (InstallAction)screenArgs[1]));
    }

}
