/*
 * Wraps one EncoreActivationPanel as an install4j screen that fills the page in both directions.
 * Each time the screen is activated, it passes the installer context to the panel.
 */
package screens;

import com.install4j.api.screens.AbstractInstallerScreen;

import javax.swing.JComponent;

public class EncoreActivationScreen extends AbstractInstallerScreen
{
    private EncoreActivationPanel activationPanel = new EncoreActivationPanel();

    public JComponent createComponent()
    {
        return this.activationPanel;
    }

    public String getTitle()
    {
        return "PrintMaster Software Activation";
    }

    public String getSubTitle()
    {
        return "A valid Activation Code must be entered and activated to install PrintMaster.";
    }

    public boolean isFillVertical()
    {
        return true;
    }

    public boolean isFillHorizontal()
    {
        return true;
    }

    public void activated()
    {
        this.activationPanel.activated(getInstallerContext());
    }
}
