package com.dorreto.test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.client.core.Operation;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.model.User;
import com.solvelix.connect.server.controllers.AuthorizationController;
import com.solvelix.connect.server.controllers.ControllerFactory;
import com.solvelix.connect.server.controllers.UserController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The administrator window of a logged-in user, and its Swing driven from the test thread: state is
 * read and set on the event thread, actions that may open a modal dialog run later.
 */
public final class Swing {
    static {
        UserController.getInstance().updateUser(new User(1, "admin", "Default", "Administrator", "admin@localhost"), "admin");
    }

    private Swing() {
    }

    /** A client logged in as the user (password: the user's name; "admin" exists) and its window. */
    public static Frame frame(String user) throws Exception {
        Client client = new Client();
        client.login(user, user, null);
        return edt(() -> new Frame(client));
    }

    /** Waits until the window's status line shows no work. */
    public static void idle(Frame frame) throws Exception {
        JLabel status = (JLabel) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        waitFor(() -> status.getText().isBlank());
    }

    public static <T> T edt(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    public static void edt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    public static void later(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (edt(condition::getAsBoolean)) {
                return;
            }
        }
        fail("Timed out");
    }

    /** The showing window of the type that holds a component of the content type. */
    public static <T extends Window> T window(Class<T> type, Class<? extends Component> content) throws Exception {
        List<Window> found = new ArrayList<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && find(w, content, c -> true) != null) {
                    return found.add(w);
                }
            }
            return false;
        });
        return type.cast(found.get(0));
    }

    public static <T extends Window> T window(Class<T> type) throws Exception {
        return window(type, Component.class);
    }

    /** The showing option pane's dialog. */
    public static Window dialog() throws Exception {
        return window(Window.class, JOptionPane.class);
    }

    public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (Component c : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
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

    /** Presses the button or menu item with the text, later, as it may open a modal dialog. */
    public static void click(Container root, String text) throws Exception {
        AbstractButton button = edt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
        assertNotNull(button, text);
        later(button::doClick);
    }

    /** Presses the button of the showing option pane, waits until it closes, and returns its message. */
    public static String answer(String button) throws Exception {
        return answer(null, button);
    }

    /** As answer(button), after typing the text into the option pane's text field. */
    public static String answer(String text, String button) throws Exception {
        Window dialog = dialog();
        String message = edt(() -> {
            if (text != null) {
                find(dialog, JTextField.class, f -> true).setText(text);
            }
            return String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage());
        });
        click(dialog, button);
        waitFor(() -> !dialog.isShowing());
        return message;
    }

    /** Sets the text field, or selects in the combo box, that follows the label. */
    public static void set(Container root, String label, String value) throws Exception {
        edt(() -> {
            JLabel l = find(root, JLabel.class, c -> label.equals(c.getText()));
            Component field = l.getParent().getComponent(l.getParent().getComponentZOrder(l) + 1);
            if (field instanceof JComboBox) {
                ((JComboBox<?>) field).setSelectedItem(value);
            } else {
                ((JTextComponent) field).setText(value);
            }
        });
    }

    public static void chooseFile(File file) throws Exception {
        Window dialog = window(Window.class, JFileChooser.class);
        edt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Until closed, the server allows a call only when the check passes on the call's parameters. */
    public static AutoCloseable allowing(Predicate<Map<String, Object>> check) {
        AuthorizationController before = ControllerFactory.getFactory().createAuthorizationController();
        ControllerFactory.getFactory().setAuthorizationController(new AuthorizationController() {
            @Override
            public boolean isUserAuthorized(Integer userId, Operation operation, Map<String, Object> parameters, String address, boolean audit) {
                return check.test(parameters);
            }
        });
        return () -> ControllerFactory.getFactory().setAuthorizationController(before);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
