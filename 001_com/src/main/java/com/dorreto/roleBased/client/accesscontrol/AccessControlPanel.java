package com.dorreto.roleBased.client.accesscontrol;

import com.dorreto.roleBased.client.service.RbacServiceClient;
import com.dorreto.roleBased.shared.model.AccessControlSettingsView;
import com.solvelix.connect.client.ui.AbstractSettingsPanel;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.client.ui.LoadedExtensions;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.UIConstants;
import com.solvelix.connect.plugins.SettingsPanelPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Settings panel with two tabs that share one AccessControlSettingsView, so edits on either tab
 * land in the same model. The Reset User MFA task shows only while the second tab is selected and
 * a user row is selected.
 */
public class AccessControlPanel extends AbstractSettingsPanel {

    private static final Logger logger = LogManager.getLogger(AccessControlPanel.class);
    private AccessControlPlugin plugin;

    // UI Components
    private JTabbedPane tabbedPane;
    private RolePanel rolePanel;
    private AccessionPanel accessionPanel;

    // Shared data model
    private AccessControlSettingsView settings;

    private boolean extensionSettingsAdded = false;

    public static final String TASK_RESET_USER_MFA = "doResetUserMfa";
    private int resetIndex;
    private final Frame parent;

    public AccessControlPanel(String tabName, AccessControlPlugin plugin) {
        super(tabName);
        this.plugin = plugin;
        this.parent = PlatformUI.SOLVELIX_FRAME;
        this.settings = new AccessControlSettingsView();

        // TASK_RESET_USER_MFA holds the name of doResetUserMfa below, so keep the two in step. The
        // returned index lets setResetUserMfaTaskVisible toggle this task alone.
        resetIndex = addTask(TASK_RESET_USER_MFA, "Reset User MFA", "Reset User MFA", "", new ImageIcon(Frame.class.getResource("images/cross.png")));

        initComponents();
        initLayout();
        // Hidden at start because no tab change or row selection has happened yet.
        setResetUserMfaTaskVisible(false);
    }

    private void initComponents() {
        setBackground(UIConstants.BACKGROUND_COLOR);

        // Initialize tabbed pane
        tabbedPane = new JTabbedPane();
        tabbedPane.setBackground(getBackground());

        // Create panels
        rolePanel = new RolePanel(settings);
        accessionPanel = new AccessionPanel(settings);

        accessionPanel.getAccessionTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events fired while a selection is still being dragged.
                if (!e.getValueIsAdjusting()) {
                    boolean userSelected = accessionPanel.getAccessionTable().getSelectedRow() != -1;
                    setResetUserMfaTaskVisible(userSelected);
                }
            }
        });

        tabbedPane.addChangeListener(e -> {
            // Index 1 is "User Configuration" only because initLayout adds "Role" first.
            // Reordering the tabs means updating this check, setProperties and setVisible.
            if (tabbedPane.getSelectedIndex() == 1) { // User Configuration tab index
                // Reloads the rows and the role list from the shared settings, so roles edited on
                // the Role tab appear here. populateUserData reselects the first row when there
                // are users.
                accessionPanel.refreshData();
                // Update task visibility based on user selection
                boolean userSelected = accessionPanel.getAccessionTable().getSelectedRow() != -1;
                setResetUserMfaTaskVisible(userSelected);
            } else {
                setResetUserMfaTaskVisible(false);
            }
        });
    }

    private void initLayout() {
        setLayout(new MigLayout("insets 0, novisualpadding, hidemode 3, fill"));

        // Add panels to tabs
        tabbedPane.addTab("Role", rolePanel);
        tabbedPane.addTab("User Configuration", accessionPanel);

        add(tabbedPane, "grow");
    }


    @Override
    public void doRefresh() {
        // Stops the reload when alertRefresh returns true, so current edits stay in place.
        if (PlatformUI.SOLVELIX_FRAME.alertRefresh()) {
            return;
        }

        // The flag is set only once at least one extension tab name was found. With none loaded,
        // later refreshes try again.
        addExtensionSettingsChildren();

        final String workingId = getFrame().startWorking("Loading " + getTabName() + "...");

        // Filled on the worker thread and read in done() on the event thread. On a null result it
        // stays empty, and setProperties runs with empty properties; on a failure setProperties
        // does not run, so the shown settings stay.
        final Properties serverProperties = new Properties();
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            private boolean failed;

            public Void doInBackground() {
                try {
                    Properties propertiesFromServer = RbacServiceClient.getInstance().getPluginPropertiesRefresh();
                    if (propertiesFromServer != null) {
                        serverProperties.putAll(propertiesFromServer);
                    }
                } catch (Exception e) {
                    failed = true;
                    getFrame().alertThrowable(getFrame(), e);
                }
                return null;
            }

            public void done() {
                if (!failed) {
                    setProperties(serverProperties);
                }
                getFrame().stopWorking(workingId);
            }
        };
        worker.execute();
    }


    @Override
    public boolean doSave() {
        final String workingId = getFrame().startWorking("Saving " + getTabName() + " properties...");

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            private boolean failed;

            public Void doInBackground() {
                try {
                    // The save is reported to the caller before this call finishes. A failure
                    // raises an alert, and done() then leaves Save enabled.
                    RbacServiceClient.getInstance().applyRbacSettings(getProperties());
                } catch (Exception e) {
                    failed = true;
                    getFrame().alertThrowable(getFrame(), e);
                }
                return null;
            }

            public void done() {
                if (!failed) {
                    setSaveEnabled(false);
                }
                getFrame().stopWorking(workingId);
            }
        };

        worker.execute();
        // Always true: the outcome of the server call never reaches the caller.
        return true;
    }

    public void doResetUserMfa() {
        // Handles the reset action triggered by the task
        accessionPanel.resetSelectedUserMfa();
    }


    /**
     * Replaces the shared model from the properties, then rebuilds both tabs from it. Task
     * visibility is recomputed because the row selection is reset.
     */
    public void setProperties(Properties properties) {
        settings.fromProperties(properties);  // Load settings from properties

        // Update panels with new settings
        rolePanel.refreshData(true);
        accessionPanel.refreshData();

        // Update task visibility based on the current tab and selection
        boolean isUserConfigurationTabSelected = tabbedPane.getSelectedIndex() == 1; // Assuming User Configuration is the second tab
        boolean userSelected = accessionPanel.getAccessionTable().getSelectedRow() != -1;

        setResetUserMfaTaskVisible(isUserConfigurationTabSelected && userSelected);
    }

    public Properties getProperties() {
        return settings.toSettings().toProperties();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Every time the panel is shown it returns to the Role tab. This fires the change
            // listener when the index actually changes.
            tabbedPane.setSelectedIndex(0); // Default to the first tab
            // Hide the task by default, it will be shown when the second tab is selected and a user is selected
            setResetUserMfaTaskVisible(false);
        }
    }

    /**
     * Turns the tab names of all loaded settings-panel plugins into role setting groups, at most
     * once per panel.
     */
    private void addExtensionSettingsChildren() {
        if (!extensionSettingsAdded) {
            List<String> extensions = new ArrayList<>();
            for (SettingsPanelPlugin settingsPanelPlugin : LoadedExtensions.getInstance().getSettingsPanelPlugins().values()) {
                extensions.add(settingsPanelPlugin.getSettingsPanel().getTabName());
            }

            if (!extensions.isEmpty()) {
                rolePanel.addSettingsChildGroups(extensions);  // Add settings panel tabs as role setting groups
                extensionSettingsAdded = true;
            }
        }
    }

    private void setResetUserMfaTaskVisible(boolean visible) {
        // Start and end are both resetIndex, so no other task is affected.
        setVisibleTasks(resetIndex, resetIndex, visible);
    }

    private void showInformation(String msg) {
        PlatformUI.SOLVELIX_FRAME.alertInformation(parent, msg);
    }

    private void showError(String err) {
        PlatformUI.SOLVELIX_FRAME.alertError(parent, err);
    }
}
