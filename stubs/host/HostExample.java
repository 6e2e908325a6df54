// Host example: does install4j's part for this code (install4j is not served by any registry). It loads a
// script, action or screen by class name, gives it the stand-in context and runs or shows it.
//   script CLASS [name=value...]              evaluates the script and prints its value
//   action CLASS [--rollback] [name=value...] runs init and install, then rollback when asked
//   screen CLASS [name=value...]              shows the screen in a wizard window
// Installer variables come as name=value arguments, compiler variables from the settings file (system
// property install4j.settings, by default stubs/host.properties).
package host;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.screens.AbstractInstallerScreen;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.api.windows.WinRegistry;
import com.install4j.runtime.installer.StandInContext;
import com.install4j.runtime.installer.helper.Script;

import java.awt.BorderLayout;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class HostExample {

    private HostExample() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: HostExample script|action|screen CLASS [--rollback] [name=value...]");
            System.exit(2);
        }
        List<String> variables = new ArrayList<>(List.of(args).subList(2, args.length));
        boolean rollback = variables.remove("--rollback");
        StandInContext context = context(variables.toArray(new String[0]));
        Object loaded = Class.forName(args[1]).getDeclaredConstructor().newInstance();
        switch (args[0]) {
            case "script":
                // The action-or-screen argument is null here, whereas install4j passes the action
                // or screen that runs the script.
                System.out.println(((Script) loaded).evaluateScript(context, null, null, null));
                report(context);
                break;
            case "action":
                InstallAction action = (InstallAction) loaded;
                action.init(context);
                System.out.println("install: " + action.install(context));
                // Rollback runs only when asked, whereas install4j rolls back after a failed or
                // cancelled installation.
                if (rollback) {
                    action.rollback(context);
                    System.out.println("rolled back");
                }
                report(context);
                break;
            case "screen":
                SwingUtilities.invokeAndWait(() -> show((AbstractInstallerScreen) loaded, context));
                break;
            default:
                System.err.println("unknown mode " + args[0]);
                System.exit(2);
        }
    }

    /** The context as the host gives it: compiler variables from the settings, installer variables from name=value. */
    public static StandInContext context(String... variables) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("install4j.settings", "stubs/host.properties"))) {
            settings.load(in);
        }
        StandInContext context = new StandInContext(settings);
        context.unattended = Boolean.getBoolean("install4j.unattended");
        for (String variable : variables) {
            String name = variable.substring(0, variable.indexOf('='));
            String value = variable.substring(name.length() + 1);
            if (name.equals("updateDescriptor")) {
                context.setVariable(name, UpdateDescriptor.parse(value));
            } else if (name.equals("updateDescriptorEntry")) {
                context.setVariable(name, UpdateDescriptorEntry.parse(value));
            } else {
                context.setVariable(name, value);
            }
        }
        return context;
    }

    private static void show(AbstractInstallerScreen screen, StandInContext context) {
        screen.setInstallerContext(context);
        JFrame frame = new JFrame(context.getCompilerVariable("sys.fullName"));
        JPanel header = new JPanel(new BorderLayout());
        header.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        header.add(new JLabel("<html><b>" + screen.getTitle() + "</b></html>"), BorderLayout.NORTH);
        header.add(new JLabel(screen.getSubTitle()), BorderLayout.SOUTH);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> System.exit(1));
        // Next ends the run after printing the state, whereas install4j moves on to the following
        // screen.
        context.nextButton.addActionListener(e -> {
            report(context);
            System.exit(0);
        });
        JPanel buttons = new JPanel();
        buttons.add(context.nextButton);
        buttons.add(cancel);
        frame.add(header, BorderLayout.NORTH);
        frame.add(screen.createComponent(), BorderLayout.CENTER);
        frame.add(buttons, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(620, 420);
        frame.setVisible(true);
        screen.activated();
    }

    private static void report(StandInContext context) {
        System.out.println("variables: " + context.variables);
        System.out.println("components: " + context.components);
        System.out.println("uninstall files: " + context.uninstallFiles);
        System.out.println("registry: " + WinRegistry.dump());
    }
}
