// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui;

import com.solvelix.connect.client.core.Client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The administrator window: settings tabs with the selected tab's tasks above them and a status
 * line below. Building it makes it PlatformUI.SOLVELIX_FRAME and sets up the authorization
 * controller.
 */
public class Frame extends JFrame {
    private static final Logger logger = Logger.getLogger(Frame.class.getName());

    public Client solvelixClient;
    final DefaultAuthorizationController authorizationController;
    private final JTabbedPane settingsTabs = new JTabbedPane();
    private final JPanel taskArea = new JPanel(new BorderLayout());
    private final JLabel statusLabel = new JLabel(" ");
    private final Map<String, String> working = new LinkedHashMap<>();
    private int lastWorkingId;
    private boolean saveEnabled;

    public Frame(Client client) {
        super("Administrator");
        solvelixClient = client;
        PlatformUI.SOLVELIX_FRAME = this;
        authorizationController = DefaultAuthorizationController.create();
        // Switching tabs drops unsaved edits of the tab left and reloads the tab shown.
        settingsTabs.addChangeListener(e -> {
            AbstractSettingsPanel panel = (AbstractSettingsPanel) settingsTabs.getSelectedComponent();
            taskArea.removeAll();
            taskArea.add(panel.tasks);
            taskArea.revalidate();
            taskArea.repaint();
            setSaveEnabled(false);
            panel.doRefresh();
        });
        add(taskArea, BorderLayout.NORTH);
        add(settingsTabs, BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(1100, 750);
    }

    /** Adds the panel as a settings tab unless the user may not view it. */
    public void addSettingsTab(AbstractSettingsPanel panel) {
        if (authorizationController.checkTask("settings_" + panel.getTabName(), "doRefresh")) {
            settingsTabs.addTab(panel.getTabName(), panel);
        }
    }

    public void setSaveEnabled(boolean enabled) {
        saveEnabled = enabled;
        AbstractSettingsPanel panel = (AbstractSettingsPanel) settingsTabs.getSelectedComponent();
        if (panel != null) {
            panel.setVisibleTasks(AbstractSettingsPanel.SAVE_TASK, AbstractSettingsPanel.SAVE_TASK, enabled);
        }
    }

    /** True when there are unsaved changes the user chose to keep, so the refresh must not run. */
    public boolean alertRefresh() {
        if (!saveEnabled) {
            return false;
        }
        boolean keep = JOptionPane.showConfirmDialog(this, "There are unsaved changes. Discard them and refresh?",
                "Unsaved changes", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION;
        if (!keep) {
            setSaveEnabled(false);
        }
        return keep;
    }

    public synchronized String startWorking(String displayText) {
        String id = String.valueOf(++lastWorkingId);
        working.put(id, displayText);
        showWorking();
        return id;
    }

    public synchronized void stopWorking(String workingId) {
        working.remove(workingId);
        showWorking();
    }

    private void showWorking() {
        String text = working.values().stream().reduce((first, second) -> second).orElse(" ");
        SwingUtilities.invokeLater(() -> statusLabel.setText(text));
    }

    public void alertError(Component parent, String message) {
        alert(parent, message, JOptionPane.ERROR_MESSAGE, Level.SEVERE, null);
    }

    public void alertWarning(Component parent, String message) {
        alert(parent, message, JOptionPane.WARNING_MESSAGE, Level.WARNING, null);
    }

    public void alertInformation(Component parent, String message) {
        alert(parent, message, JOptionPane.INFORMATION_MESSAGE, Level.INFO, null);
    }

    public void alertThrowable(Component parent, Throwable t) {
        alert(parent, t.getMessage() != null ? t.getMessage() : t.toString(), JOptionPane.ERROR_MESSAGE, Level.SEVERE, t);
    }

    /** Logs the message and shows it on the event thread, from whichever thread calls. */
    private void alert(Component parent, String message, int type, Level level, Throwable t) {
        logger.log(level, message, t);
        Runnable show = () -> JOptionPane.showMessageDialog(parent, message, getTitle(), type);
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }
}
