/*
 * Decides which client tasks the logged-in user may run, based on a role read from a role-based
 * access service. initialize fetches the current user, then the role, then builds the extension
 * settings controller from the tab names of loaded settings panels. checkTask maps each task group
 * and task name to a view or edit check on one of the per-area permission controllers, each built
 * with this controller as its argument. A role that loads is cached, while a failed lookup is
 * tried again on the next call. initialize has to run first: until then there is no user, so
 * checkTask allows nothing.
 */
package com.solvelix.connect.plugins.auth.client;

import com.dorreto.roleBased.client.permissions.AdministratorSettingsPermissionController;
import com.dorreto.roleBased.client.permissions.AlertsPermissionController;
import com.dorreto.roleBased.client.permissions.ChannelsPermissionController;
import com.dorreto.roleBased.client.permissions.ConfigurationMapSettingsPermissionController;
import com.dorreto.roleBased.client.permissions.DashboardPermissionController;
import com.dorreto.roleBased.client.permissions.DatabaseTasksSettingsPermissionController;
import com.dorreto.roleBased.client.permissions.EventsPermissionController;
import com.dorreto.roleBased.client.permissions.ExtensionSettingsPermissionController;
import com.dorreto.roleBased.client.permissions.ExtensionsPermissionController;
import com.dorreto.roleBased.client.permissions.MessagesPermissionController;
import com.dorreto.roleBased.client.permissions.ResourcesSettingsPermissionController;
import com.dorreto.roleBased.client.permissions.ServerSettingsPermissionController;
import com.dorreto.roleBased.client.permissions.SettingsPermissionController;
import com.dorreto.roleBased.client.permissions.TagsSettingsPermissionController;
import com.dorreto.roleBased.client.permissions.UsersPermissionController;
import com.dorreto.roleBased.client.service.RbacServiceClient;
import com.dorreto.roleBased.shared.model.Role;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.ui.DefaultAuthorizationController;
import com.solvelix.connect.client.ui.LoadedExtensions;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.model.User;
import com.solvelix.connect.plugins.SettingsPanelPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecureAuthorizationController extends DefaultAuthorizationController {

    private static Logger logger = LogManager.getLogger(SecureAuthorizationController.class);

    /**
     * Set only by initialize; while it is null the role getter clears the cache and returns null,
     * so checkTask allows nothing.
     */
    private User currentUser;
    /**
     * May be null even after a lookup that worked, if the service returns no role for this user.
     */
    private Role currentUserRole;
    /**
     * True only after a lookup that ended without ClientException, which is what lets checkTask
     * tell "no role assigned" from "lookup failed".
     */
    private boolean roleAlreadyFetched = false;

    // Permission controllers
    private final DashboardPermissionController dashboardCtrl = new DashboardPermissionController(this);
    private final MessagesPermissionController messagesCtrl = new MessagesPermissionController(this);
    private final ChannelsPermissionController channelsCtrl = new ChannelsPermissionController(this);
    private final UsersPermissionController usersCtrl = new UsersPermissionController(this);
    private final SettingsPermissionController settingsCtrl = new SettingsPermissionController(this);
    private final ServerSettingsPermissionController serverSettingsCtrl = new ServerSettingsPermissionController(this);
    private final AdministratorSettingsPermissionController administratorSettingsCtrl = new AdministratorSettingsPermissionController(this);
    private final TagsSettingsPermissionController tagsSettingsCtrl = new TagsSettingsPermissionController(this);
    private final ConfigurationMapSettingsPermissionController configurationMapSettingsCtrl = new ConfigurationMapSettingsPermissionController(this);
    private final DatabaseTasksSettingsPermissionController databaseTasksSettingsCtrl = new DatabaseTasksSettingsPermissionController(this);
    private final ResourcesSettingsPermissionController resourcesSettingsCtrl = new ResourcesSettingsPermissionController(this);
    /**
     * Not final, unlike the others, because it needs the settings tab names and is only built at
     * the end of initialize; if the user fetch fails it stays null.
     */
    private ExtensionSettingsPermissionController extensionSettingsCtrl;
    private final AlertsPermissionController alertsCtrl = new AlertsPermissionController(this);
    private final EventsPermissionController eventsCtrl = new EventsPermissionController(this);
    private final ExtensionsPermissionController extensionsCtrl = new ExtensionsPermissionController(this);

    @Override
    public void initialize() {
        // Fetch current user once
        try {
            // On failure the method returns early, so neither the role nor extensionSettingsCtrl
            // is set up.
            currentUser = PlatformUI.SOLVELIX_FRAME.solvelixClient.getCurrentUser();
        } catch (ClientException e) {
            logger.error("Failed to fetch current user from server");
            return;
        }

        // Fetch current user role once
        getCurrentUserRole();

        // Init Extension Setting
        List<String> extensionSettingsChildren = fetchExtensionSettingsChildren();
        // The list is taken once here, so a settings panel plugin loaded later is not among the
        // children this controller was given.
        extensionSettingsCtrl = new ExtensionSettingsPermissionController(this, extensionSettingsChildren);
    }

    /**
     * Lazily loads and caches the role for currentUser; a failure is logged and not cached, so
     * each later call asks the service again.
     */
    private Role getCurrentUserRole() {
        // Also resets the cache flag, so a later user gets a fresh lookup instead of the previous
        // role.
        if (currentUser == null) {
            currentUserRole = null;
            roleAlreadyFetched = false;
            return null;
        }
        if (roleAlreadyFetched) {
            return currentUserRole;
        }
        try {
            currentUserRole = RbacServiceClient.getInstance().getRoleForUserId(currentUser.getId());
            roleAlreadyFetched = true;
        } catch (ClientException e) {
            logger.warn("Failed to get Role for current user.");
            // Clearing both fields makes a failed lookup read as "deny" in checkTask rather than
            // as "no role".
            currentUserRole = null;
            roleAlreadyFetched = false;
        }
        return currentUserRole;
    }

    /**
     * Returns the role's permission map, or an empty map when there is no role or it could not be
     * loaded.
     */
    public Map<String, String> getCurrentUserPermissions() {
        Role role = getCurrentUserRole();
        return role != null ? role.getPermissions() : Collections.emptyMap();
    }

    /**
     * Collects the tab name of each loaded settings panel plugin, in the order the plugin map
     * yields its values; these names are what the "settings_" task groups carry after the prefix.
     */
    public List<String> fetchExtensionSettingsChildren() {
        List<String> extensions = new ArrayList<>();
        for (SettingsPanelPlugin settingsPanelPlugin : LoadedExtensions.getInstance().getSettingsPanelPlugins().values()) {
            extensions.add(settingsPanelPlugin.getSettingsPanel().getTabName());
        }
        return extensions;
    }

    /**
     * Answers whether the user may run taskName in taskGroup; a group matched nowhere below
     * returns true, while an unknown name in the "view" group returns false.
     */
    public boolean checkTask(String taskGroup, String taskName) {
        Role role = getCurrentUserRole();
        // No role after a lookup that worked leaves the window whole; a failed lookup allows nothing.
        if (role == null) return roleAlreadyFetched;

        if ("view".equals(taskGroup)) {
            switch (taskName) {
                case "doShowDashboard":     return dashboardCtrl.canView();
                case "doViewMessages":      return messagesCtrl.canView();
                case "doShowChannel":       return channelsCtrl.canView();
                case "doShowUsers":         return usersCtrl.canView();
                case "doShowSettings":      return settingsCtrl.canView();
                case "doShowAlerts":        return alertsCtrl.canView();
                case "doShowEvents":        return eventsCtrl.canView();
                case "doShowExtensions":    return extensionsCtrl.canView();
                default:                    return false;
            }
        }
        else if ("settings_Server".equals(taskGroup) && "doRefresh".equals(taskName)) {
            return serverSettingsCtrl.canView();
        }
        else if ("settings_Administrator".equals(taskGroup) && "doRefresh".equals(taskName)) {
            return administratorSettingsCtrl.canView();
        }
        else if ("settings_Tags".equals(taskGroup) && "doRefresh".equals(taskName)) {
            return tagsSettingsCtrl.canView();
        }
        else if ("settings_Configuration Map".equals(taskGroup) && "doRefresh".equals(taskName)) {
            return configurationMapSettingsCtrl.canView();
        }
        else if ("settings_Database Tasks".equals(taskGroup) && "doRefresh".equals(taskName)) {
            return databaseTasksSettingsCtrl.canView();
        }
        else if ("settings_Resources".equals(taskGroup) && "doRefresh".equals(taskName)) {
            return resourcesSettingsCtrl.canView();
        }
        else if (taskGroup.startsWith("settings_")) {
            // Strips the prefix to get the tab name, e.g. "settings_Foo" becomes "Foo"; replace
            // removes every occurrence, not just the leading one.
            String childGroup = taskGroup.replace("settings_", "");
            // Only "doRefresh" is decided here; other tasks on an extension tab fall through to
            // canEditChild below.
            if ("doRefresh".equals(taskName)) {
                return extensionSettingsCtrl.canViewChild(childGroup);
            }
        }

        // Everything past this point is an action check: a few read-only tasks map to canView, and
        // the rest of each group needs canEdit.
        if ("dashboard".equals(taskGroup)) {
            if ("doShowMessages".equals(taskName)) {
                return messagesCtrl.canView();
            } else if ("doSendMessage".equals(taskName)) {
                return messagesCtrl.canEdit();
            } else if ("doRefreshStatuses".equals(taskName)) {
                return dashboardCtrl.canView();
            } else {
                // Any dashboard task not named above, e.g. "doStartChannel", needs edit rights on
                // the dashboard.
                return dashboardCtrl.canEdit();
            }
        }
        else if ("message".equals(taskGroup)) {
            if ("doRefreshMessages".equals(taskName)) {
                return messagesCtrl.canView();
            } else if ("viewImage".equals(taskName)) {
                return messagesCtrl.canView();
            }
            // Every message task other than refreshing and viewing an image needs edit rights.
            return messagesCtrl.canEdit();
        }
        else if ("channel".equals(taskGroup)) {
            if ("doViewMessages".equals(taskName)) {
                return messagesCtrl.canView();
            }
            if ("doRefreshChannels".equals(taskName)) {
                return channelsCtrl.canView();
            }
            // Channel tasks other than viewing messages and refreshing the list need channel edit
            // rights.
            return channelsCtrl.canEdit();
        }
        else if ("channelEdit".equals(taskGroup)) {
            return channelsCtrl.canEdit();
        }
        else if ("channelGroup".equals(taskGroup)) {
            if ("doExportGroup".equals(taskName)) {
                // Exporting a group is allowed with view rights on either area; every other group
                // task needs channel edit rights.
                return dashboardCtrl.canView() || channelsCtrl.canView(); // Can view either channel and dashboard
            } else {
                return channelsCtrl.canEdit();
            }
        }
        else if ("user".equals(taskGroup)) {
            return usersCtrl.canEdit();
        }
        else if ("alert".equals(taskGroup) || "alertEdit".equals(taskGroup)) {
            return alertsCtrl.canEdit();
        }
        else if ("event".equals(taskGroup)) {
            return eventsCtrl.canEdit();
        }
        else if ("extensions".equals(taskGroup)) {
            return extensionsCtrl.canEdit();
        }
        else if ("settings_Server".equals(taskGroup)) {
            return serverSettingsCtrl.canEdit();
        }
        else if ("settings_Administrator".equals(taskGroup)) {
            return administratorSettingsCtrl.canEdit();
        }
        else if ("settings_Tags".equals(taskGroup)) {
            return tagsSettingsCtrl.canEdit();
        }
        else if ("settings_Configuration Map".equals(taskGroup)) {
            return configurationMapSettingsCtrl.canEdit();
        }
        else if ("settings_Database Tasks".equals(taskGroup)) {
            return databaseTasksSettingsCtrl.canEdit();
        }
        else if ("settings_Resources".equals(taskGroup)) {
            return resourcesSettingsCtrl.canEdit();
        }
        else if (taskGroup.startsWith("settings_")) {
            // Same prefix stripping as above, now checked for edit rights on that extension tab.
            String childGroup = taskGroup.replace("settings_", "");
            return extensionSettingsCtrl.canEditChild(childGroup);
        }
        // Groups not listed here, e.g. "other", are not restricted by role.
        return true;
    }

}
