package com.dorreto.ssl.client.certificate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.fail;

/** Drives the Swing dialogs from a test thread: modal dialogs open with later(), fields are set on the EDT. */
final class SwingDriver {

    private SwingDriver() {
    }

    static void later(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    static <T> T edt(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (edt(condition::getAsBoolean)) {
                return;
            }
        }
        fail("Timed out");
    }

    /** The showing window of the type that holds a component of the content type. */
    static <T extends Window> T window(Class<T> type, Class<? extends Component> content) throws Exception {
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && (content == null || find(w, content, c -> true) != null)) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    static <T extends Window> T window(Class<T> type) throws Exception {
        return window(type, null);
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container root, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component c : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
            if (type.isInstance(c) && test.test((T) c)) {
                return (T) c;
            }
            if (c instanceof Container) {
                T inner = find((Container) c, type, test);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Presses the button or menu item with the text; later, because it may open a modal dialog. */
    static void click(Container root, String text) {
        AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
        later(button::doClick);
    }

    /** Sets the text field, or selects in the combo box, that follows the label. */
    static void set(Container root, String label, String value) throws Exception {
        edt(() -> {
            JLabel l = find(root, JLabel.class, c -> label.equals(c.getText()));
            Component field = l.getParent().getComponent(l.getParent().getComponentZOrder(l) + 1);
            if (field instanceof JComboBox) {
                ((JComboBox<?>) field).setSelectedItem(value);
            } else {
                ((JTextComponent) field).setText(value);
            }
            return null;
        });
    }

    /** Answers the showing message or confirm dialog with the button and returns its message. */
    static String answer(String button) throws Exception {
        Window dialog = window(Window.class, JOptionPane.class);
        String message = edt(() -> String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage()));
        click(dialog, button);
        waitFor(() -> !dialog.isShowing());
        return message;
    }

    static void chooseFile(File file) throws Exception {
        Window dialog = window(Window.class, JFileChooser.class);
        edt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String fieldName) throws Exception {
        Field field = owner.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
