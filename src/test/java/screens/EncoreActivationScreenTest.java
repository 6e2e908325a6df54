/*
 * Tests the activation screen by building its panel through the screen's own calls and placing it
 * in a root pane. It fills the formatted fields with code groups and clicks Activate. One
 * activation server is started for the whole class on a free port, and one test aims at a port
 * with no listener instead. Results are read from dialogs captured by Dialogs, from which card the
 * panel shows and from the context's Next button.
 */
package screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.runtime.installer.StandInContext;

import host.ActivationServerStandIn;
import host.HostExample;

import java.net.ServerSocket;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.Dialogs;

/** The activation screen as the wizard joins it, against the activation server stand-in that refuses every code. */
class EncoreActivationScreenTest {

    private static int serverPort;

    private final EncoreActivationScreen screen = new EncoreActivationScreen();
    private final Dialogs dialogs = new Dialogs();
    private StandInContext context;
    private EncoreActivationPanel panel;
    private List<JFormattedTextField> fields;
    private JButton activate;

    @BeforeAll
    static void startServer() throws Exception {
        serverPort = freePort();
        ActivationServerStandIn.main(new String[] {String.valueOf(serverPort)});
    }

    private static int freePort() throws Exception {
        // Port 0 asks the system for any free port, and closing the socket releases it again.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @AfterEach
    void closeDialogs() {
        dialogs.close();
    }

    private void join(int port, String... groups) throws Exception {
        context = HostExample.context();
        // The screen takes the server address from this compiler variable, so each join can aim at
        // a different port.
        context.compilerVariables.setProperty("ACTIVATION_URL", "http://localhost:" + port + "/QueryService");
        screen.setInstallerContext(context);
        panel = (EncoreActivationPanel) screen.createComponent();
        // Gives the panel a root pane ancestor, as inside a wizard window.
        new JRootPane().getContentPane().add(panel);
        fields = Dialogs.findAll(panel, JFormattedTextField.class);
        activate = Dialogs.find(panel, JButton.class);
        // Runs on the event thread, verifying each field as when focus leaves it; those checks
        // decide whether Activate is enabled.
        SwingUtilities.invokeAndWait(() -> {
            screen.activated();
            for (int i = 0; i < groups.length; i++) {
                fields.get(i).setValue(groups[i]);
                panel.getInputVerifier().verify(fields.get(i));
            }
        });
    }

    private boolean onEntryCard() {
        // Component 0 of the panel is taken as the entry card.
        return ((JPanel) panel.getComponent(0)).isVisible();
    }

    @Test
    void aFullCodeIsRefusedByTheServerAndThePanelReturnsToTheEntryCard() throws Exception {
        // The lower-case first group still enables Activate.
        join(serverPort, "ab12", "CD34", "EF56", "GH78");
        assertTrue(activate.isEnabled());

        SwingUtilities.invokeAndWait(activate::doClick);

        assertTrue(dialogs.await("Invalid Activation Code"));
        // An empty task queued behind the pending events lets the card change finish before the
        // check.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(onEntryCard());
        assertFalse(context.nextButton.isEnabled());
    }

    @Test
    void anIncompleteCodeKeepsActivateDisabled() throws Exception {
        // The last group has three characters, one short.
        join(serverPort, "AB12", "CD34", "EF5");

        assertFalse(activate.isEnabled());
        assertFalse(context.nextButton.isEnabled());
    }

    @Test
    void withNothingListeningTheWorkerEndsOnTheEntryCard() throws Exception {
        join(freePort(), "AB12", "CD34", "EF56", "GH78");

        SwingUtilities.invokeAndWait(activate::doClick);

        assertTrue(dialogs.await("Unable to connect"));
        // Waits up to 200 × 50 ms, ten seconds, for the worker to return to the entry card.
        for (int i = 0; i < 200 && !onEntryCard(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500); // time for a second message to show, were there one
        assertTrue(onEntryCard());
        assertEquals(1, dialogs.messages.size());
        assertFalse(context.nextButton.isEnabled());
    }
}
