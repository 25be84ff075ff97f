// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui;

import com.solvelix.connect.plugins.ClientPlugin;
import com.solvelix.connect.plugins.SettingsPanelPlugin;

import java.util.LinkedHashMap;
import java.util.Map;

/** The client plug-ins the administrator has loaded. */
public class LoadedExtensions {
    private static final LoadedExtensions instance = new LoadedExtensions();
    private final Map<String, SettingsPanelPlugin> settingsPanelPlugins = new LinkedHashMap<>();

    public static LoadedExtensions getInstance() {
        return instance;
    }

    /** Starts a built plug-in and lists it by its name. */
    public void addPlugin(ClientPlugin plugin) {
        plugin.start();
        if (plugin instanceof SettingsPanelPlugin settingsPanelPlugin) {
            settingsPanelPlugins.put(plugin.getName(), settingsPanelPlugin);
        }
    }

    public Map<String, SettingsPanelPlugin> getSettingsPanelPlugins() {
        return settingsPanelPlugins;
    }
}
