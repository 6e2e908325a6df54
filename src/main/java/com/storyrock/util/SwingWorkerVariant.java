package com.storyrock.util;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Runs slow work off the event thread and then updates the user interface on it. The component that started
 * the work shows the wait cursor meanwhile.
 */
public abstract class SwingWorkerVariant {

    private final JComponent component;

    protected SwingWorkerVariant(JComponent component) {
        this.component = component;
    }

    /** The slow work, run on a background thread. */
    protected abstract void doNonUILogic() throws RuntimeException;

    /** The user interface update, run on the event thread once doNonUILogic has ended. */
    protected abstract void doUIUpdateLogic() throws RuntimeException;

    public void start() {
        component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The worker thread is created while the wait cursor shows.
        Thread worker = new Thread(() -> {
            try {
                doNonUILogic();
            } finally {
                SwingUtilities.invokeLater(() -> {
                    // A null cursor makes the component use its parent's cursor again.
                    component.setCursor(null);
                    doUIUpdateLogic();
                });
            }
        }, "SwingWorkerVariant");
        // A daemon thread, so unfinished work doesn't keep the JVM running at exit.
        worker.setDaemon(true);
        worker.start();
    }
}
