package com.dorreto.roleBased.client;

import static org.junit.jupiter.api.Assertions.fail;

import com.dorreto.roleBased.server.plugin.AccessControlServicePlugin;
import com.dorreto.roleBased.server.service.RbacService;
import com.dorreto.roleBased.server.servlet.AccessControlServlet;
import com.dorreto.roleBased.shared.interfaces.AccessControlServletInterface;
import com.dorreto.roleBased.shared.model.AccessControlSettings;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.roleBased.shared.model.UserAssignment;
import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.model.Channel;
import com.solvelix.connect.model.ChannelGroup;
import com.solvelix.connect.model.User;
import com.solvelix.connect.server.controllers.ChannelController;
import com.solvelix.connect.server.controllers.ExtensionController;
import com.solvelix.connect.server.controllers.UserController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The host's part for the client tests: users admin (1) and nurse (2), two channels and a group,
 * the RBAC servlet and server plug-in registered as the host would; RbacService is initialized
 * directly, since the plug-in's own init stops at the licence check. Dialogs are answered from
 * the test thread.
 */
public final class Host {
    public static final int ADMIN = 1, NURSE = 2;

    static {
        UserController.getInstance().updateUser(new User(ADMIN, "admin", "Default", "Administrator", "admin@localhost"), "admin");
        UserController.getInstance().updateUser(new User(NURSE, "nurse", "Night", "Nurse", "nurse@localhost"), "nurse");
        ChannelController.getInstance().updateChannel(new Channel("c1", "ADT Inbound"));
        ChannelController.getInstance().updateChannel(new Channel("c2", "Lab Results"));
        ChannelController.getInstance().updateChannelGroup(new ChannelGroup("g1", "Hospital", List.of(new Channel("c1", null))));
        ExtensionController.getInstance().registerServlet(AccessControlServletInterface.class, AccessControlServlet.class);
        ExtensionController.getInstance().addServicePlugin(new AccessControlServicePlugin());
    }

    private Host() {
    }

    /** The server's RBAC settings: these roles and assignments. */
    public static void serve(List<Role> roles, UserAssignment... assignments) {
        AccessControlSettings settings = new AccessControlSettings();
        settings.setRoles(roles);
        for (UserAssignment a : assignments) {
            settings.getAssignments().put(a.getId(), a);
        }
        RbacService.getInstance().init(settings.toProperties());
    }

    /** A client logged in with the user's name as password, and its administrator window. */
    public static Frame frame(String user) throws Exception {
        Client client = new Client();
        client.login(user, user, null);
        Frame[] frame = new Frame[1];
        onEdt(() -> frame[0] = new Frame(client));
        return frame[0];
    }

    /** Waits until the window's status line shows no work. */
    public static void idle(Frame frame) throws Exception {
        JLabel status = (JLabel) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        onEdt(() -> { });
        waitFor(() -> status.getText().isBlank());
    }

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs r on the event thread without waiting, for actions that open a modal dialog. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type, test));
            }
        }
        return found;
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = all(root, type, test);
        return found.isEmpty() ? null : found.get(0);
    }

    public static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** The option pane of the dialog now showing. */
    public static JOptionPane pane() throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    pane[0] = find((JDialog) w, JOptionPane.class, p -> true);
                }
            }
            return pane[0] != null;
        });
        return pane[0];
    }

    /** Types the text into the first text field of the showing dialog and presses the button. */
    public static void answer(String text, String buttonText) throws Exception {
        JOptionPane pane = pane();
        onEdt(() -> find(pane, JTextField.class, f -> true).setText(text));
        press(pane, buttonText);
    }

    /** Presses a button of the dialog and returns the dialog's message. */
    public static Object press(JOptionPane pane, String buttonText) throws Exception {
        onEdt(() -> button(pane, buttonText).doClick());
        return pane.getMessage();
    }

    public static Object press(String buttonText) throws Exception {
        return press(pane(), buttonText);
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            boolean[] met = new boolean[1];
            onEdt(() -> met[0] = condition.getAsBoolean());
            if (met[0]) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
