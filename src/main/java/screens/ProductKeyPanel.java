/*
 * Builds the installer's product key entry form and decides whether the wizard's Next button may
 * be used. The constructor prepares the mask formatters, the key listener and one shared verifier.
 * It then lays out the components and hides the name, zip, radio and separator controls, so only
 * the info text, key field and help button are shown. An install4j screen must call activated
 * first, because every later check reads compiler variables or wizard state through the stored
 * context. Whenever a verified field loses focus, KeyVerifier runs isScreenValid. That call
 * validates the key against a bundled keystore and, on success, fills map, whose key and type
 * entries are copied into installer variables.
 */
package screens;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.storyrock.licensing.NotInitializedException;
import com.storyrock.licensing.ProductKey;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.InputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * A panel which allows the user to specify a product key and optionally provide their registration information.
 * The panel also verifies the input to ensure that the product key is considered valid.
 * 
 */
public class ProductKeyPanel extends JPanel {

	/**
	 * Five-digit zip mask; the check box swaps it with canadianFormat on zipFld.
	 */
	private MaskFormatter zipFormat;
	/**
	 * Letter, digit, letter, space, digit, letter, digit; the U positions also turn lowercase
	 * letters into uppercase.
	 */
	private MaskFormatter canadianFormat;
	/**
	 * Thirteen letter-or-digit positions split by two literal dashes, 15 characters in all, which
	 * is the length isProductKeyValid demands.
	 */
	private MaskFormatter keyFormat;
	private ProductKeyJumpListener keyJumpListener;
	/**
	 * One verifier instance is shared by the key, name and zip fields.
	 */
	private KeyVerifier keyVerifier;
	private InstallerContext context;
	/**
	 * Holds the results of the last successful check: "key" from isScreenValid, and "type",
	 * "serial" and "version" from isProductKeyValid. Entries are only ever overwritten, so a later
	 * failed check leaves the earlier values in place.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	public ProductKeyPanel() {
		try {
			zipFormat = new MaskFormatter("#####");
			canadianFormat = new MaskFormatter("U#U #U#");
			keyFormat = new MaskFormatter("AAAAA-AAAAA-AAA");
			// Commits the field's value as soon as an edit fits the mask, instead of waiting for
			// focus loss or Enter.
			keyFormat.setCommitsOnValidEdit(true);
			// The listener and verifier must exist before initComponents, which attaches them to
			// the fields.
			keyJumpListener = new ProductKeyJumpListener();
			keyVerifier = new KeyVerifier();

			initComponents();
			// The registration and trial controls are built but kept hidden, and registerRadio
			// stays preselected, so the user sees only the key entry part.
			registerRadio.setVisible(false);
			trialRadio.setVisible(false);
			jPanel2.setVisible(false);
			firstNameFld.setVisible(false);
			firstNameLabel.setVisible(false);
			lastNameLabel.setVisible(false);
			lastNameFld.setVisible(false);
			zipLabel.setVisible(false);
			zipFld.setVisible(false);
			canadianCheckBox.setVisible(false);
			intlLabel.setVisible(false);
		} catch (ParseException parseException) {
			// A ParseException can only come from one of the fixed mask patterns above; it is
			// shown to the user in an error dialog rather than rethrown.
			Util.showMessage(parseException.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
	}

	
	/**
	 * Acts on the activation of the panel and performs any initialization required.
	 * @param installerContext
	 */
	public void activated(InstallerContext installerContext) {
		// Stored first because isScreenValid, the verifier and the key check all reach compiler
		// variables or the wizard through it.
		context = installerContext;
		// Replaces the default instruction text set in initComponents with the PRODUCT_KEY_TEXT
		// compiler variable.
		keyInfoText.setText(context.getCompilerVariable("PRODUCT_KEY_TEXT"));
		// Silent check with no dialog, so Next starts disabled unless the field already holds a
		// valid key; it runs before any saved key is restored below.
		context.getWizardContext().setNextButtonEnabled(isScreenValid(false));
		keyJumpListener.setContext(context);
				
		// If a key was already given, set it to the field.
		String key = (String) context.getVariable("key");
		if (key != null) {
			// Restores a previously saved key, such as the one KeyVerifier stores, when the user
			// comes back to this screen.
			productKeyField.setValue(key);
		}

		// When the screen becomes active, focus on the field by default.
		productKeyField.requestFocusInWindow();
	}

	@SuppressWarnings("serial")
	private void initComponents() {
		buttonGroup1 = new javax.swing.ButtonGroup();
		firstNameLabel = new javax.swing.JLabel();
		firstNameFld = new javax.swing.JTextField();
		lastNameLabel = new javax.swing.JLabel();
		lastNameFld = new javax.swing.JTextField();
		zipLabel = new JLabel();
		keyInfoText = new javax.swing.JTextArea();
		zipFld = new JFormattedTextField(zipFormat);
		canadianCheckBox = new javax.swing.JCheckBox();
		intlLabel = new javax.swing.JLabel();
		registerRadio = new javax.swing.JRadioButton();
		jPanel1 = new javax.swing.JPanel();
		// Built from keyFormat, so its text always carries the mask dashes; the next line routes
		// its key events to keyJumpListener.
		productKeyField = new JFormattedTextField(keyFormat);
		productKeyField.addKeyListener(keyJumpListener);
		keyHelpButton = new javax.swing.JButton();
		trialRadio = new javax.swing.JRadioButton();
		jPanel2 = new javax.swing.JPanel();

		setLayout(new java.awt.GridBagLayout());

		firstNameLabel.setText("First name:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 5, 5);
		add(firstNameLabel, gridBagConstraints);

		// Every field gets the same verifier; only the key field makes it show an error dialog.
		firstNameFld.setInputVerifier(getInputVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 120);
		add(firstNameFld, gridBagConstraints);

		lastNameLabel.setText("Last name:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
		add(lastNameLabel, gridBagConstraints);

		lastNameFld.setInputVerifier(getInputVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 120);
		add(lastNameFld, gridBagConstraints);

		zipLabel.setText("Zip code:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		add(zipLabel, gridBagConstraints);

		keyInfoText.setColumns(20);
		keyInfoText.setEditable(false);
		keyInfoText.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));
		keyInfoText.setLineWrap(true);
		keyInfoText
				.setText("Enter your 13 character product key in the field below. Your product key is found packaged with your install disc.");
		keyInfoText.setWrapStyleWord(true);
		keyInfoText.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		keyInfoText.setFocusable(false);
		keyInfoText.setMargin(new java.awt.Insets(2, 0, 2, 2));
		keyInfoText.setOpaque(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
		add(keyInfoText, gridBagConstraints);
		// Overrides the Tahoma font set above with the label's look-and-feel font.
		keyInfoText.setFont(firstNameLabel.getFont());

		zipFld.setColumns(6);
		zipFld.setInputVerifier(getInputVerifier());
		// GridBagLayout falls back to the minimum size when space is short, so this keeps the zip
		// field usable; Mac OS gets a larger minimum.
		Dimension minSize = Util.isMacOS() ? new Dimension(86, 28) : new Dimension(54, 20);
		zipFld.setMinimumSize(minSize);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
		add(zipFld, gridBagConstraints);

		canadianCheckBox.setText("Use Canadian Format");
		canadianCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		canadianCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
		// Toggling the box swaps zipFld between the US and Canadian masks.
		canadianCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				canadianCheckBoxActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 10, 0, 0);
		add(canadianCheckBox, gridBagConstraints);

		intlLabel.setText("For international customers, except Canada, use 99999");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 30, 5, 40);
		add(intlLabel, gridBagConstraints);

		buttonGroup1.add(registerRadio);
		registerRadio.setSelected(true);
		registerRadio.setText("Register Software - A product key is required to enable all features.");
		registerRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				registerRadioActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		// With no gridx or gridy set, the radio is placed relatively, and REMAINDER makes it span
		// the rest of its row.
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		add(registerRadio, gridBagConstraints);

		jPanel1.setLayout(new GridBagLayout());
		productKeyField.setColumns(15);
		// PERSIST keeps whatever was typed when focus leaves, even if it does not fit the mask
		// yet, so a partial key is neither reverted nor committed.
		productKeyField.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
		productKeyField.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 12));
		productKeyField.setInputVerifier(getInputVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		jPanel1.add(productKeyField, gridBagConstraints);

		keyHelpButton.setText("Product Key Help");
		keyHelpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				keyHelpButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		jPanel1.add(keyHelpButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		// Gives this row the spare vertical space, keeping the key area near the top.
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
		add(jPanel1, gridBagConstraints);

		buttonGroup1.add(trialRadio);
		trialRadio
				.setText("<html>Run in Trial Mode - Trial mode does not require registration or a product key, however, some features are disabled. Professional printing services are still available.</html>");
		// Clicking the trial radio does not trigger the key field's verifier first, so switching
		// to trial cannot raise the invalid-key dialog.
		trialRadio.setVerifyInputWhenFocusTarget(false);
		trialRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				trialRadioActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(trialRadio, gridBagConstraints);

		// The one-pixel top border in the look-and-feel shadow colour draws a separator at row 7,
		// between the key area (row 6) and the trial option (row 8).
		jPanel2.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getDefaults().getColor("controlShadow")));
		jPanel2.setMinimumSize(new java.awt.Dimension(10, 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(jPanel2, gridBagConstraints);
	}

	private void canadianCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
		if (canadianCheckBox.isSelected()) {
			// The value is cleared before the mask changes, so the field starts empty under the
			// new format. The cast holds because a JFormattedTextField built from a formatter uses
			// a DefaultFormatterFactory.
			zipFld.setValue("");
			((DefaultFormatterFactory) zipFld.getFormatterFactory()).setDefaultFormatter(canadianFormat);
		} else {
			zipFld.setValue("");
			((DefaultFormatterFactory) zipFld.getFormatterFactory()).setDefaultFormatter(zipFormat);
		}
	}

	/**
	 * Explains the key alphabet only; it changes neither the field nor the Next button.
	 */
	private void keyHelpButtonActionPerformed(java.awt.event.ActionEvent evt) {
		Util.showMessage("<html>The product key is a set of 13 characters that include the numbers"
				+ "<br>0 thru 9 and 22 letters. We excluded the following letters:&nbsp;"
				+ "<font face=\"Monospaced\">I L O U</font><br><br>If a character in your product key looks like one of the excluded"
				+ "<br>letters, it is actually the number 0 or 1.</html>");
	}

	/**
	 * Disables every registration control while trial is selected, and enables Next without any
	 * key check.
	 */
	private void trialRadioActionPerformed(java.awt.event.ActionEvent evt) {
		firstNameLabel.setEnabled(!trialRadio.isSelected());
		lastNameLabel.setEnabled(!trialRadio.isSelected());
		zipLabel.setEnabled(!trialRadio.isSelected());
		intlLabel.setEnabled(!trialRadio.isSelected());
		keyInfoText.setEnabled(!trialRadio.isSelected());
		firstNameFld.setEnabled(!trialRadio.isSelected());
		lastNameFld.setEnabled(!trialRadio.isSelected());
		zipFld.setEnabled(!trialRadio.isSelected());
		canadianCheckBox.setEnabled(!trialRadio.isSelected());

		productKeyField.setEnabled(!trialRadio.isSelected());
		keyHelpButton.setEnabled(!trialRadio.isSelected());

		context.getWizardContext().setNextButtonEnabled(true);
	}

	/**
	 * Mirrors trialRadioActionPerformed, but re-enables Next only if the current key passes a
	 * silent check.
	 */
	private void registerRadioActionPerformed(java.awt.event.ActionEvent evt) {
		firstNameLabel.setEnabled(registerRadio.isSelected());
		lastNameLabel.setEnabled(registerRadio.isSelected());
		zipLabel.setEnabled(registerRadio.isSelected());
		intlLabel.setEnabled(registerRadio.isSelected());
		keyInfoText.setEnabled(registerRadio.isSelected());
		firstNameFld.setEnabled(registerRadio.isSelected());
		lastNameFld.setEnabled(registerRadio.isSelected());
		zipFld.setEnabled(registerRadio.isSelected());
		canadianCheckBox.setEnabled(registerRadio.isSelected());

		productKeyField.setEnabled(registerRadio.isSelected());
		keyHelpButton.setEnabled(registerRadio.isSelected());

		context.getWizardContext().setNextButtonEnabled(isScreenValid(false));
	}

	/**
	 * Returns the single shared KeyVerifier.
	 */
	public InputVerifier getInputVerifier() {
		return keyVerifier;
	}

	/**
	 * Gets the value of the product key field. Formatting characters are removed.
	 * 
	 * @return the product key stripped of any formatting characters.
	 */
	private String getProductKey() {
		// getText includes the mask dashes and the placeholder characters, which default to
		// spaces; the listener's removeSpaces produces the value that is length-checked and
		// stored.
		String productKey = productKeyField.getText();
		return keyJumpListener.removeSpaces(productKey);
	}

	/**
	 * Checks to see whether the screen is valid. The screen is only valid if the entered product key is considered valid.
	 * A valid key is stored for later use.
	 * 
	 * @param showMessage set to true to show the user a message when the key is invalid. False will fail silently.
	 * @return true if the product key has an expected length and passes validation, false otherwise.
	 */
	public boolean isScreenValid(boolean showMessage) {
		// Validity depends only on the key; the name and zip fields are not consulted.
		if (!isProductKeyValid()) {
			if (showMessage) {
				Util.showMessage("<html>The Product Key you have typed is not valid.<br>" + " Please verify that you have typed in your Product Key exactly as it is shown.</html>",
						JOptionPane.ERROR_MESSAGE);
				// Returns focus to the key field so the user can correct the key right after the
				// dialog.
				productKeyField.requestFocusInWindow();
			}
			return false;
		}
		
		// Only map is updated here; KeyVerifier copies the entry into the installer variables.
		map.put("key", getProductKey());
		return true;
	}

	public boolean isTrialSelected() {
		return (trialRadio.isSelected());
	}

	private boolean isFirstNameValid() {
		return (firstNameFld.getText().length() != 0);
	}

	private boolean isLastNameValid() {
		return (lastNameFld.getText().length() != 0);
	}

	private boolean isZipValid() {
		return (zipFld.getText().trim().length() != 0);
	}

	private boolean isProductKeyValid() {
		boolean valid = false;
		String productKey = getProductKey();
		// 15 equals the full keyFormat width (13 positions plus 2 dashes); any other length is
		// rejected without loading the keystore.
		if (productKey.length() == 15) {
			try {
				// The keystore is read from a resource beside this class, and ProductKey is
				// initialised again on every check.
				InputStream is = getClass().getResourceAsStream("keyStore.ks");
				ProductKey.init(is);
				// Only the first character of APP_VERSION is passed as the major version; for
				// example, "9.2" gives 9.
				String version = context.getCompilerVariable("APP_VERSION").substring(0, 1);
				valid = ProductKey.isKeyValid(productKey, ProductKey.STORYROCK_APPS.PRINTMASTER, Integer.valueOf(version));
				// Details are recorded only for a key that passed, so map keeps values from the
				// last good key.
				if (valid) {	
					map.put("type", ProductKey.getType().toString());
					map.put("serial", ProductKey.getSerial());
					map.put("version", ProductKey.getVersion());
				}
			} catch (NotInitializedException ex) {
				// If ProductKey reports it is not initialised, the message is shown and valid
				// stays false.
				Util.showErrorMessage(ex.getMessage());
			}
		}
		return valid;
	}

	/**
	 * Runs when focus leaves a field that carries this verifier.
	 */
	private class KeyVerifier extends InputVerifier {
		/**
		 * Always returns true, so focus is never held in a field. The result only drives the Next
		 * button and, when the key is valid, publishes key and type as installer variables.
		 */
		public boolean verify(JComponent input) {
			// Only show error messages when verifying the key field.
			boolean valid = isScreenValid(input == productKeyField);
			
			
			if (valid) {
				// Reads the values that isScreenValid and isProductKeyValid just put in map.
				context.setVariable("key", map.get("key"));
				context.setVariable("type", map.get("type"));
			}
			context.getWizardContext().setNextButtonEnabled(valid);
			return true;
		}
	}

	// Variables declaration - do not modify
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JCheckBox canadianCheckBox;
	private javax.swing.JTextField firstNameFld;
	private javax.swing.JLabel firstNameLabel;
	private javax.swing.JLabel intlLabel;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JButton keyHelpButton;
	private javax.swing.JTextArea keyInfoText;
	private javax.swing.JTextField lastNameFld;
	private javax.swing.JLabel lastNameLabel;
	private javax.swing.JFormattedTextField productKeyField;
	private javax.swing.JRadioButton registerRadio;
	private javax.swing.JRadioButton trialRadio;
	private javax.swing.JFormattedTextField zipFld;
	private javax.swing.JLabel zipLabel;
	// End of variables declaration
}
