// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A settings tab. Tasks are buttons that call the named public no-argument method of the panel;
 * task 0 is Refresh and task 1 is Save, shown while the frame has save enabled. A task the
 * authorization controller refuses for "settings_" + tab name stays disabled and hidden.
 */
public abstract class AbstractSettingsPanel extends JPanel {
    static final int SAVE_TASK = 1;
    final JToolBar tasks = new JToolBar();
    private final String tabName;

    public AbstractSettingsPanel(String tabName) {
        this.tabName = tabName;
        tasks.setFloatable(false);
        addTask("doRefresh", "Refresh", "Reload the settings from the server.", "R", null);
        addTask("doSave", "Save", "Save the settings to the server.", "S", null);
        setVisibleTasks(SAVE_TASK, SAVE_TASK, false);
    }

    public String getTabName() {
        return tabName;
    }

    public Frame getFrame() {
        return PlatformUI.SOLVELIX_FRAME;
    }

    public void setSaveEnabled(boolean enabled) {
        getFrame().setSaveEnabled(enabled);
    }

    /** Returns the index of the new task. */
    public int addTask(String callbackMethod, String displayName, String toolTip, String shortcutKey, ImageIcon icon) {
        JButton button = new JButton(displayName, icon);
        button.setToolTipText(toolTip);
        if (!shortcutKey.isEmpty()) {
            button.setMnemonic(shortcutKey.charAt(0));
        }
        button.addActionListener(e -> runTask(callbackMethod));
        Frame frame = getFrame();
        // No window yet, or one still setting up its controller (which may build panels): allowed.
        boolean allowed = frame == null || frame.authorizationController == null || frame.authorizationController.checkTask("settings_" + tabName, callbackMethod);
        button.setEnabled(allowed);
        button.setVisible(allowed);
        tasks.add(button);
        return tasks.getComponentCount() - 1;
    }

    public void setVisibleTasks(int startIndex, int endIndex, boolean visible) {
        for (int i = startIndex; i <= endIndex; i++) {
            Component task = tasks.getComponent(i);
            task.setVisible(visible && task.isEnabled());
        }
    }

    private void runTask(String callbackMethod) {
        try {
            getClass().getMethod(callbackMethod).invoke(this);
        } catch (InvocationTargetException e) {
            getFrame().alertThrowable(this, e.getCause());
        } catch (ReflectiveOperationException e) {
            getFrame().alertThrowable(this, e);
        }
    }

    public abstract void doRefresh();

    public abstract boolean doSave();
}
