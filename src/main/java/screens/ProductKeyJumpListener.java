/*
 * Key listener for a single 15-character product key field. Once the key is complete, it moves
 * focus forward two components, and it disables the wizard's Next button whenever Delete is
 * released. setContext must be called before any Delete reaches it, since that path reads the
 * context.
 */
package screens;

import com.install4j.api.context.InstallerContext;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

public class ProductKeyJumpListener extends KeyAdapter
{
    private InstallerContext context;

    @Override
    public void keyReleased(KeyEvent evt)
    {
        JFormattedTextField fld = (JFormattedTextField)evt.getSource();
        String txt = fld.getText();
        int keyCode = evt.getKeyCode();

        // Caret movement, Shift, Tab and End are ignored, so navigating inside a complete key does
        // not move focus away.
        if ((keyCode == KeyEvent.VK_LEFT) || (keyCode == KeyEvent.VK_KP_LEFT) || (keyCode == KeyEvent.VK_RIGHT) || (keyCode == KeyEvent.VK_KP_RIGHT) || (keyCode == KeyEvent.VK_SHIFT) || (keyCode == KeyEvent.VK_TAB) || (keyCode == KeyEvent.VK_END))
        {
            return;
        }

        // Delete disables Next, then moves the caret back by the length of any selection,
        // clamped at 0. With no selection, it returns before the completion check.
        if (keyCode == KeyEvent.VK_DELETE)
        {
            this.context.getWizardContext().setNextButtonEnabled(false);

            int pos = fld.getCaretPosition();
            int newPos = 0;
            int count = getSelectionCount(fld);
            if (count <= 0)
            {
                return;
            }

            // For example, a caret at 10 with a five-character selection moves the caret to 5.
            // After this adjustment, Delete falls through to the completion check below.
            newPos = pos - count;
            if (newPos < 0)
                newPos = 0;
            fld.setCaretPosition(newPos);
        }

        // Full key entered: move focus two components ahead
        if ((removeSpaces(txt).length() == 15) && (fld.getCaretPosition() == 15))
        {
            // The second focusNextComponent is queued from inside the first, so it runs only after
            // the first focus change has been processed.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

                    focusManager.focusNextComponent();

                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

                            focusManager.focusNextComponent();
                        }
                    });
                }
            });
        }
    }

    /**
     * Zero when nothing is selected, which the Delete path treats as leaving the caret alone.
     */
    private int getSelectionCount(JFormattedTextField fld)
    {
        int start = fld.getSelectionStart();
        int end = fld.getSelectionEnd();

        return end - start;
    }

    public void setContext(InstallerContext installerContext)
    {
        this.context = installerContext;
    }

    public String removeSpaces(String s)
    {
        // Concatenates the space-separated tokens; for example, "AB CD  E" gives "ABCDE", the same
        // as removing every space.
        StringTokenizer st = new StringTokenizer(s, " ", false);
        String t = "";
        while (st.hasMoreElements())
            t += st.nextElement();
        return t;
    }
}
