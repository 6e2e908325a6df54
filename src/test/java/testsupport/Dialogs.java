/*
 * Polls every 50 ms on a daemon timer and, on the event thread, records the message of each
 * showing JDialog and then disposes it. Tests then wait for a given text with await. The static
 * lookups find fields and buttons inside panels. Call close after each test so the timer stops.
 */
package testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Closes every message dialog that opens while a test runs, as a user would, and keeps its text. */
public final class Dialogs implements AutoCloseable {

    /**
     * Filled on the event thread and read on the test thread, hence a copy-on-write list.
     */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * A daemon thread, so a timer left running does not keep the JVM alive.
     */
    private final Timer timer = new Timer(true);

    public Dialogs() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Handed to the event thread, where windows are inspected and disposed.
                SwingUtilities.invokeLater(Dialogs.this::closeOpenDialogs);
            }
        }, 50, 50);
    }

    private void closeOpenDialogs() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                Object message = find(window, JOptionPane.class).getMessage();
                // A text component message gives its text; any other message is turned into text
                // with String.valueOf.
                messages.add(message instanceof JTextComponent ? ((JTextComponent) message).getText() : String.valueOf(message));
                window.dispose();
            }
        }
    }

    /** Waits until a message holding text has been shown, and answers whether one was. */
    public boolean await(String text) throws InterruptedException {
        // 200 tries 50 ms apart give about ten seconds before answering false.
        for (int i = 0; i < 200; i++) {
            if (messages.stream().anyMatch(m -> m.contains(text))) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The first component of the type inside container, depth first. */
    public static <T> T find(Container container, Class<T> type) {
        List<T> all = findAll(container, type);
        return all.isEmpty() ? null : all.get(0);
    }

    public static <T> List<T> findAll(Container container, Class<T> type) {
        // Depth first: each child is added before its own descendants.
        List<T> found = new CopyOnWriteArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(findAll((Container) child, type));
            }
        }
        return found;
    }

    @Override
    public void close() {
        timer.cancel();
    }
}
