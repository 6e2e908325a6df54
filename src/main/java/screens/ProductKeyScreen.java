/*
 * Wraps a single ProductKeyPanel as an install4j installer screen, with a fixed title and
 * subtitle, filling the screen in both directions. Each activation is forwarded to the panel
 * together with the installer context.
 */
package screens;

import com.install4j.api.screens.AbstractInstallerScreen;

import javax.swing.JComponent;

public class ProductKeyScreen extends AbstractInstallerScreen {
	private final ProductKeyPanel keyPanel = new ProductKeyPanel(); 

	public String getTitle() {
		return "PrintMaster Platinum Software Registration";
	}

	public String getSubTitle() {
		return "To install, please provide a valid product key.";
	}

	public boolean isFillVertical() {
		return true;
	}

	public boolean isFillHorizontal() {
		return true;
	}

	public void activated() {
		// The context is passed on every activation, and the panel must have it before running any
		// key check.
		keyPanel.activated(getInstallerContext());
	}

	public JComponent createComponent() {
		return keyPanel;
	}


}
