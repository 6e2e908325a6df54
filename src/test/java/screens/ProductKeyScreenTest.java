/*
 * Tests the product key screen with its panel built through createComponent. Each test drives the
 * key field on the event thread and checks messages captured by Dialogs, the Next button and the
 * "key" variable. setUp only joins the screen; each test activates it when ready, so a variable
 * set first can be read on activation.
 */
package screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.runtime.installer.StandInContext;

import host.HostExample;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFormattedTextField;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Dialogs;

/** The product key screen as the wizard joins it, behind the licensing stand-in that refuses every key. */
class ProductKeyScreenTest {

    private final ProductKeyScreen screen = new ProductKeyScreen();
    private final Dialogs dialogs = new Dialogs();
    private StandInContext context;
    private ProductKeyPanel panel;
    private JFormattedTextField keyField;

    @BeforeEach
    void join() throws Exception {
        context = HostExample.context();
        screen.setInstallerContext(context);
        panel = (ProductKeyPanel) screen.createComponent();
        new JRootPane().getContentPane().add(panel);
        // The key field is told apart from other formatted fields by its 15 columns, the length of
        // a key such as ABCDE-FGHJK-MNP.
        keyField = Dialogs.findAll(panel, JFormattedTextField.class).stream()
                .filter(field -> field.getColumns() == 15).findFirst().orElseThrow();
    }

    @AfterEach
    void closeDialogs() {
        dialogs.close();
    }

    private void activate() throws Exception {
        SwingUtilities.invokeAndWait(screen::activated);
    }

    private void leaveKeyField() throws Exception {
        // Calls the panel's verifier directly, as Swing would when focus leaves the field.
        SwingUtilities.invokeAndWait(() -> panel.getInputVerifier().verify(keyField));
    }

    @Test
    void aShortKeyLeavesNextDisabled() throws Exception {
        activate();
        // Eight characters, short of a full 15-character key.
        SwingUtilities.invokeAndWait(() -> keyField.setText("ABCDE-FG"));

        leaveKeyField();

        assertTrue(dialogs.await("not valid"));
        assertFalse(context.nextButton.isEnabled());
    }

    @Test
    void aFullKeyIsRefusedAndNextStaysDisabled() throws Exception {
        activate();
        // A complete key, so only its refusal, not its form, can keep Next disabled.
        SwingUtilities.invokeAndWait(() -> keyField.setValue("ABCDE-FGHJK-MNP"));

        leaveKeyField();

        assertTrue(dialogs.await("The Product Key you have typed is not valid"));
        assertFalse(context.nextButton.isEnabled());
        // A refused key must not be stored in the "key" variable.
        assertNull(context.getVariable("key"));
    }

    @Test
    void aKeyGivenEarlierIsRestoredIntoTheField() throws Exception {
        // Set before activation, so activated is what copies it into the field.
        context.setVariable("key", "ABCDE-FGHJK-MNP");

        activate();

        assertEquals("ABCDE-FGHJK-MNP", keyField.getText());
        assertEquals(context.getCompilerVariable("PRODUCT_KEY_TEXT"),
                Dialogs.find(panel, javax.swing.JTextArea.class).getText());
    }

    @Test
    void deleteInTheKeyFieldDisablesNext() throws Exception {
        activate();
        // Next starts enabled so the test can see the delete key turn it off.
        context.nextButton.setEnabled(true);

        SwingUtilities.invokeAndWait(() -> {
            // Listeners are called directly rather than through the event queue, so focus plays no
            // part.
            KeyEvent delete = new KeyEvent(keyField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener listener : keyField.getKeyListeners()) {
                listener.keyReleased(delete);
            }
        });

        assertFalse(context.nextButton.isEnabled());
    }
}
