/*
 * Shows a two-card install4j wizard panel where the user types a four-group activation code and
 * sends it to a SOAP activation service. The four masked fields share one verifier, which enables
 * Activate only when all 16 characters are in, and one key listener, which jumps focus to the next
 * group. Pressing Activate swaps to the waiting card and starts a worker that builds and sends the
 * request and records the returned status. On status 1 the worker advances the wizard; otherwise
 * it returns to the entry card with an error. activated(...) must run before Activate is pressed,
 * because it supplies the installer context and the service URL the worker uses.
 */
package screens;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.storyrock.net.QueryServiceStub;
import com.storyrock.util.SwingWorkerVariant;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.text.ParseException;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.datacontract.schemas._2004._07.posahubwcfservice_messages.ActivationRequest;

import wcfservice.posahub.ValidateActivationCodeDocument;
import wcfservice.posahub.ValidateActivationCodeResponseDocument;

public class EncoreActivationPanel extends javax.swing.JPanel
{
    private InstallerContext context;
    /**
     * Set only when the service returns status 1 and never cleared here, so on later visits
     * activated(...) keeps Next enabled.
     */
    private boolean activated = false;
    /**
     * Service credentials copied into every ActivationRequest next to the typed code.
     */
    private String userName = "service-user";
    private String passPhrase = "PASSWORD_PLACEHOLDER";
    /**
     * Null until activated(...) reads the ACTIVATION_URL compiler variable; the worker builds its
     * stub from this value on each press.
     */
    private String activationURL;
    private KeyJumpListener keyJumpListener;
    private EncoreActivationPanel.ActivationCodeEnteredVerifier codeEnteredVerifier;
    /**
     * Joins the four groups with dashes, so a complete code is 4+1+4+1+4+1+4 = 19 characters, the
     * length isCodeEntered checks for.
     */
    private String activationCodePattern = "{0}-{1}-{2}-{3}";
    private JButton activateButton;
    private JPanel activatingPanel;
    private JPanel enterCodePanel;
    private JFormattedTextField field1;
    private JFormattedTextField field2;
    private JFormattedTextField field3;
    private JFormattedTextField field4;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JTextArea jTextArea1;

    public EncoreActivationPanel()
    {
        // Must exist before initComponents, which hands it to every field through
        // getInputVerifier; created afterwards, the fields would receive null.
        this.codeEnteredVerifier = new EncoreActivationPanel.ActivationCodeEnteredVerifier();
        initComponents();
        // Created after initComponents because the fields it is attached to only exist from then
        // on; all four fields share this single listener.
        this.keyJumpListener = new KeyJumpListener();
        this.field1.addKeyListener(this.keyJumpListener);
        this.field2.addKeyListener(this.keyJumpListener);
        this.field3.addKeyListener(this.keyJumpListener);
        this.field4.addKeyListener(this.keyJumpListener);
    }

    private void initComponents()
    {
        this.enterCodePanel = new JPanel();
        this.jPanel1 = new JPanel();
        this.field1 = new JFormattedTextField();
        this.field2 = new JFormattedTextField();
        this.field3 = new JFormattedTextField();
        this.field4 = new JFormattedTextField();
        this.activateButton = new JButton();
        this.jTextArea1 = new JTextArea();
        this.activatingPanel = new JPanel();
        this.jLabel3 = new JLabel();
        setPreferredSize(new Dimension(525, 323));
        // Two cards: the code entry card, shown first because it is added first, and the waiting
        // card with the progress label. The keys passed to add must match the ones given to
        // cardLayout.show.
        setLayout(new CardLayout());

        this.enterCodePanel.setLayout(new GridBagLayout());

        this.jPanel1.setLayout(new GridBagLayout());

        this.field1.setColumns(4);
        try
        {
            // Mask AAAA accepts exactly four letters or digits; unfilled slots appear as the
            // mask's placeholder spaces, which getActivationCode strips out.
            this.field1.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("AAAA")));
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        this.field1.setHorizontalAlignment(SwingConstants.CENTER);
        // PERSIST: a partly typed group keeps its text on focus loss instead of being reverted,
        // so the user can come back and finish it.
        this.field1.setFocusLostBehavior(JFormattedTextField.PERSIST);
        this.field1.setFont(new Font("Tahoma", Font.BOLD, 14));
        this.field1.setInputVerifier(getInputVerifier());
        // Default constraints place the fields and the button left to right in add order; only the
        // insets differ, leaving a 15-pixel gap between neighbours.
        this.jPanel1.add(this.field1, new GridBagConstraints());

        this.field2.setColumns(4);
        try
        {
            this.field2.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("AAAA")));
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        this.field2.setHorizontalAlignment(SwingConstants.CENTER);
        this.field2.setFocusLostBehavior(JFormattedTextField.PERSIST);
        this.field2.setFont(new Font("Tahoma", Font.BOLD, 14));
        this.field2.setInputVerifier(getInputVerifier());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 15, 0, 15);
        this.jPanel1.add(this.field2, gridBagConstraints);

        this.field3.setColumns(4);
        try
        {
            this.field3.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("AAAA")));
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        this.field3.setHorizontalAlignment(SwingConstants.CENTER);
        this.field3.setFocusLostBehavior(JFormattedTextField.PERSIST);
        this.field3.setFont(new Font("Tahoma", Font.BOLD, 14));
        this.field3.setInputVerifier(getInputVerifier());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 15);
        this.jPanel1.add(this.field3, gridBagConstraints);

        this.field4.setColumns(4);
        try
        {
            this.field4.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("AAAA")));
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        this.field4.setHorizontalAlignment(SwingConstants.CENTER);
        this.field4.setFocusLostBehavior(JFormattedTextField.PERSIST);
        this.field4.setFont(new Font("Tahoma", Font.BOLD, 14));
        this.field4.setInputVerifier(getInputVerifier());
        this.jPanel1.add(this.field4, new GridBagConstraints());

        this.activateButton.setText("Activate");
        this.activateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                EncoreActivationPanel.this.activateButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);
        this.jPanel1.add(this.activateButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // The row of fields stretches across the card.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        this.enterCodePanel.add(this.jPanel1, gridBagConstraints);

        this.jTextArea1.setColumns(20);
        this.jTextArea1.setEditable(false);
        this.jTextArea1.setLineWrap(true);
        this.jTextArea1.setRows(2);
        this.jTextArea1.setText("Enter the 16-character Activation Code that can be found on the disc sleeve.");
        this.jTextArea1.setWrapStyleWord(true);
        this.jTextArea1.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5D;
        gridBagConstraints.insets = new Insets(0, 15, 15, 15);
        this.enterCodePanel.add(this.jTextArea1, gridBagConstraints);

        add(this.enterCodePanel, "enterCodePanel");

        this.activatingPanel.setLayout(new GridBagLayout());

        this.jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        // Loads the animated icon from a classpath resource; the text sits centred above the image
        // because of the text position settings below.
        this.jLabel3.setIcon(new ImageIcon(getClass().getResource("/resources/Progress.Wheel.03-3.gif")));
        this.jLabel3.setText("Contacting the activation server. Please wait...");
        this.jLabel3.setHorizontalTextPosition(SwingConstants.CENTER);
        this.jLabel3.setVerticalTextPosition(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        this.activatingPanel.add(this.jLabel3, gridBagConstraints);

        add(this.activatingPanel, "activatingPanel");
    }

    private void activateButtonActionPerformed(ActionEvent evt)
    {
        // The worker is given the Activate button. doNonUILogic sends the request and records
        // status and the activated flag, and doUIUpdateLogic acts on those two values.
        SwingWorkerVariant worker = new SwingWorkerVariant(this.activateButton)
        {
            // Starts at -1 and stays so when the request fails; the worker has then shown the
            // connection error, so doUIUpdateLogic adds no second message.
            private int status = -1;

            protected void doNonUILogic()
                    throws RuntimeException
            {
                try
                {
                    Util.logInfo(EncoreActivationPanel.this, "Activation worker started. Creating QueryServiceStub...");
                    QueryServiceStub stub = new QueryServiceStub(EncoreActivationPanel.this.activationURL);
                    // Sets the SOAP 1.1 envelope namespace on the client options before the call
                    // is made.
                    stub._getServiceClient().getOptions().setSoapVersionURI("http://schemas.xmlsoap.org/soap/envelope/");

                    Util.logInfo(EncoreActivationPanel.this, "Created stub. Creating ValidateActivationCodeDocument...");
                    ValidateActivationCodeDocument doc = ValidateActivationCodeDocument.Factory.newInstance();

                    Util.logInfo(EncoreActivationPanel.this, "Created document. Getting new ValidateActivationCode...");
                    ValidateActivationCodeDocument.ValidateActivationCode validate = doc.addNewValidateActivationCode();

                    Util.logInfo(EncoreActivationPanel.this, "Got validate interface. Getting new ActivationRequest...");
                    // The request is built as nested elements: the document, then its
                    // ValidateActivationCode element, then the ActivationRequest inside it. Values
                    // set on activationRequest therefore travel in doc.
                    ActivationRequest activationRequest = validate.addNewRequest();

                    Util.logInfo(EncoreActivationPanel.this, "Got activation request interface. Setting activation code and service credentials params...");
                    // Read from the fields at send time; for example, groups ab12, CD34, ef56 and
                    // GH78 become AB12-CD34-EF56-GH78.
                    String activationCode = EncoreActivationPanel.this.getActivationCode();
                    activationRequest.setActivationCode(activationCode);
                    activationRequest.setUserName(EncoreActivationPanel.this.userName);
                    activationRequest.setPassword(EncoreActivationPanel.this.passPhrase);

                    Util.logInfo(EncoreActivationPanel.this, "Set params. Sending request...");
                    ValidateActivationCodeResponseDocument responseDoc = stub.validateActivationCode(doc);

                    Util.logInfo(EncoreActivationPanel.this, "Got response document. Getting activation result...");
                    ValidateActivationCodeResponseDocument.ValidateActivationCodeResponse result = responseDoc.getValidateActivationCodeResponse();

                    Util.logInfo(EncoreActivationPanel.this, "Got result. Getting status...");
                    this.status = result.getValidateActivationCodeResult();

                    Util.logInfo(EncoreActivationPanel.this, "Activation status: " + this.status);

                    // Only status 1 counts as success; the flag decides whether doUIUpdateLogic
                    // leaves the waiting card up.
                    if (this.status == 1)
                    {
                        EncoreActivationPanel.this.activated = true;
                    }
                }
                catch (RemoteException ex)
                {
                    Util.log(ex);
                    String msg = "Unable to connect to the Authentication Server. Please verify your internet connection\nand try again.";
                    Util.showMessage(msg);
                }
                catch (Throwable t)
                {
                    Util.log(t);
                    String msg = "Unable to connect to the Authentication Server. Please verify your internet connection\nand try again.";
                    Util.showMessage(msg);
                }
            }

            protected void doUIUpdateLogic()
                    throws RuntimeException
            {
                // On success the waiting card stays up while the wizard moves on. Otherwise the
                // entry card comes back with the typed groups still in place, ready for another
                // try.
                if (!EncoreActivationPanel.this.activated)
                {
                    CardLayout cardLayout = (CardLayout)EncoreActivationPanel.this.getLayout();
                    cardLayout.show(EncoreActivationPanel.this, "enterCodePanel");
                    EncoreActivationPanel.this.field1.requestFocusInWindow();
                }

                switch (this.status)
                {
                // Statuses 0 and 2 show the same invalid-code message, and -1 shows nothing. Any
                // other value falls through to the generic error in default.
                case 0:
                    EncoreActivationPanel.this.showErrorMessage("<html>Invalid Activation Code. Please enter again. If you are having difficulty with activation,<br>contact http://support.vendor.example</html>");
                    break;
                case 1:
                    // Next is enabled before it is pressed, because activated(...) tied its state
                    // to the activated flag, which was false when the screen was shown.
                    EncoreActivationPanel.this.context.getWizardContext().setNextButtonEnabled(true);
                    EncoreActivationPanel.this.context.getWizardContext().pressNextButton();
                    break;
                case 2:
                    EncoreActivationPanel.this.showErrorMessage("<html>Invalid Activation Code. Please enter again. If you are having difficulty with activation,<br>contact http://support.vendor.example</html>");
                    break;
                case -1:
                    break;
                default:
                    EncoreActivationPanel.this.showErrorMessage("<html>Setup encountered an error while processing the activation code. Please try to activate again.<br>If this problem persists, please contact customer service at http://support.vendor.example</html>");
                }
            }
        };
        // The waiting card is shown before the worker starts, so the progress label covers the
        // whole request.
        CardLayout cardLayout = (CardLayout)getLayout();
        cardLayout.show(this, "activatingPanel");
        worker.start();
    }

    /**
     * Runs each time the screen is shown. It hands the context to the key listener and makes Enter
     * trigger Activate through the root pane's default button. It also syncs Activate with the
     * field contents, Next with the activated flag, and refreshes the URL for the next request.
     */
    public void activated(InstallerContext installerContext)
    {
        this.context = installerContext;
        this.keyJumpListener.setContext(this.context);
        SwingUtilities.getRootPane(this).setDefaultButton(this.activateButton);
        this.activateButton.setDefaultCapable(true);
        this.activateButton.setEnabled(isCodeEntered());
        this.context.getWizardContext().setNextButtonEnabled(this.activated);
        this.activationURL = this.context.getCompilerVariable("ACTIVATION_URL");

        this.field1.requestFocusInWindow();
    }

    public InputVerifier getInputVerifier()
    {
        return this.codeEnteredVerifier;
    }

    private boolean isCodeEntered()
    {
        // True only when each group has four non-space characters; for example, one group with
        // three characters gives length 18 and keeps Activate disabled.
        return getActivationCode().length() == 19;
    }

    private String getActivationCode()
    {
        // Strips the mask's placeholder spaces and uppercases the text, so lower-case typing still
        // yields an upper-case code.
        String code1 = this.field1.getText().replace(" ", "").toUpperCase();
        String code2 = this.field2.getText().replace(" ", "").toUpperCase();
        String code3 = this.field3.getText().replace(" ", "").toUpperCase();
        String code4 = this.field4.getText().replace(" ", "").toUpperCase();

        return MessageFormat.format(this.activationCodePattern, code1, code2, code3, code4);
    }

    private void showErrorMessage(String error)
    {
        Util.showMessage(error, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Used only for its side effect. It always returns true, so focus is never held in a field,
     * but each check refreshes whether Activate is enabled.
     */
    private class ActivationCodeEnteredVerifier extends InputVerifier
    {
        private ActivationCodeEnteredVerifier()
        {
        }

        public boolean verify(JComponent input)
        {
            EncoreActivationPanel.this.activateButton.setEnabled(EncoreActivationPanel.this.isCodeEntered());

            // Leaving the last group with a complete code moves focus to Activate. The request is
            // queued with invokeLater so that it runs after the pending focus transfer.
            if ((input.equals(EncoreActivationPanel.this.field4)) && (EncoreActivationPanel.this.activateButton.isEnabled()))
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        EncoreActivationPanel.this.activateButton.requestFocusInWindow();
                    }
                });
            }
            return true;
        }
    }
}
