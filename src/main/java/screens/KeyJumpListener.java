/*
 * Key listener shared by the four activation-code fields; it moves focus to the next component
 * once a four-character group is filled.
 */
package screens;

import com.install4j.api.context.InstallerContext;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

public class KeyJumpListener extends KeyAdapter
{
    private InstallerContext context;

    public void keyReleased(KeyEvent evt)
    {
        JFormattedTextField fld = (JFormattedTextField)evt.getSource();
        String txt = fld.getText();
        int keyCode = evt.getKeyCode();

        // Caret movement, Shift, Tab and End are ignored, so moving around inside a full group
        // does not send focus away.
        if ((keyCode == KeyEvent.VK_LEFT) || (keyCode == KeyEvent.VK_KP_LEFT) || (keyCode == KeyEvent.VK_RIGHT) || (keyCode == KeyEvent.VK_KP_RIGHT) || (keyCode == KeyEvent.VK_SHIFT) || (keyCode == KeyEvent.VK_TAB) || (keyCode == KeyEvent.VK_END))
        {
            return;
        }

        // Counts non-space characters because the mask pads empty slots with spaces. A caret at 4
        // means the last slot was just typed: AB12 with the caret at 4 jumps, with the caret at 2
        // it does not. invokeLater lets the key event finish before focus moves.
        if ((removeSpaces(txt).length() == 4) && (fld.getCaretPosition() == 4))
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

                    focusManager.focusNextComponent();
                }
            });
        }
    }

    public void setContext(InstallerContext installerContext)
    {
        this.context = installerContext;
    }

    public String removeSpaces(String s)
    {
        return s.replace(" ", "");
    }
}
