// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.controllers;

import com.solvelix.connect.client.core.ControllerException;
import com.solvelix.connect.client.core.api.servlets.ChannelGroupServletInterface;
import com.solvelix.connect.client.core.api.servlets.ChannelServletInterface;
import com.solvelix.connect.client.core.api.servlets.ExtensionServletInterface;
import com.solvelix.connect.client.core.api.servlets.UserServletInterface;
import com.solvelix.connect.plugins.ServicePlugin;
import com.solvelix.connect.server.api.SolvelixServlet;
import com.solvelix.connect.server.servlets.ChannelGroupServlet;
import com.solvelix.connect.server.servlets.ChannelServlet;
import com.solvelix.connect.server.servlets.ExtensionServlet;
import com.solvelix.connect.server.servlets.UserServlet;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The loaded server plug-ins, their stored properties and the servlets registered for each interface. */
public class ExtensionController {
    private static final ExtensionController INSTANCE = new ExtensionController();
    private final Map<String, String> pluginMetaData = new ConcurrentHashMap<>();
    private final List<ServicePlugin> servicePlugins = new CopyOnWriteArrayList<>();
    private final Map<String, Properties> pluginProperties = new ConcurrentHashMap<>();
    private final Map<Class<?>, Class<? extends SolvelixServlet>> servlets = new ConcurrentHashMap<>(Map.of(
            UserServletInterface.class, UserServlet.class,
            ExtensionServletInterface.class, ExtensionServlet.class,
            ChannelServletInterface.class, ChannelServlet.class,
            ChannelGroupServletInterface.class, ChannelGroupServlet.class));

    public static ExtensionController getInstance() {
        return INSTANCE;
    }

    /** Plug-in name to its class name, for every loaded server plug-in. */
    public Map<String, String> getPluginMetaData() {
        return pluginMetaData;
    }

    public void addServicePlugin(ServicePlugin plugin) {
        servicePlugins.add(plugin);
        pluginMetaData.put(plugin.getPluginPointName(), plugin.getClass().getName());
    }

    public List<ServicePlugin> getServicePlugins() {
        return servicePlugins;
    }

    public Properties getPluginProperties(String pluginName) throws ControllerException {
        Properties stored = new Properties();
        stored.putAll(pluginProperties.getOrDefault(pluginName, new Properties()));
        return stored;
    }

    public void setPluginProperties(String pluginName, Properties properties) throws ControllerException {
        setPluginProperties(pluginName, properties, false);
    }

    /** Stores the properties; with mergeExisting, keys not given keep their stored values. */
    public synchronized void setPluginProperties(String pluginName, Properties properties, boolean mergeExisting) throws ControllerException {
        Properties stored = mergeExisting ? getPluginProperties(pluginName) : new Properties();
        stored.putAll(properties);
        pluginProperties.put(pluginName, stored);
    }

    public void registerServlet(Class<?> servletInterface, Class<? extends SolvelixServlet> servletClass) {
        servlets.put(servletInterface, servletClass);
    }

    public Class<? extends SolvelixServlet> getServletClass(Class<?> servletInterface) {
        return servlets.get(servletInterface);
    }
}
