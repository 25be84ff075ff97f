/*
 * Fills an operation permission registry in a fixed order. First come all annotated methods of the
 * listed servlet interfaces, each under the module its interface is mapped to. Then come the
 * hand-written registrations per module, then removal of excluded operations, and finally a debug
 * dump. Servlet entries register without overwrite, so a name declared in two interfaces keeps the
 * module of the earlier one; manual registrations that pass overwrite true replace servlet-derived
 * entries of the same name.
 */
package com.dorreto.roleBased.server.registry;

import com.solvelix.connect.client.core.api.SolvelixOperation;
import com.solvelix.connect.client.core.api.servlets.AlertServletInterface;
import com.solvelix.connect.client.core.api.servlets.ChannelGroupServletInterface;
import com.solvelix.connect.client.core.api.servlets.ChannelServletInterface;
import com.solvelix.connect.client.core.api.servlets.ChannelStatisticsServletInterface;
import com.solvelix.connect.client.core.api.servlets.ChannelStatusServletInterface;
import com.solvelix.connect.client.core.api.servlets.CodeTemplateServletInterface;
import com.solvelix.connect.client.core.api.servlets.DatabaseTaskServletInterface;
import com.solvelix.connect.client.core.api.servlets.EngineServletInterface;
import com.solvelix.connect.client.core.api.servlets.EventServletInterface;
import com.solvelix.connect.client.core.api.servlets.ExtensionServletInterface;
import com.solvelix.connect.client.core.api.servlets.MessageServletInterface;
import com.solvelix.connect.client.core.api.servlets.UserServletInterface;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class OperationPermissionRegistryInitializer {

    private final Logger logger = LogManager.getLogger(getClass());

    /**
     * LinkedHashMap keeps insertion order, which decides which module wins when two interfaces
     * declare the same operation name; for example, a name declared in both a dashboard interface
     * and a channels interface stays under Dashboard.
     */
    private static final Map<Module, List<Class<?>>> MODULE_SERVLET_MAP = new LinkedHashMap<Module, List<Class<?>>>();
    static {
        MODULE_SERVLET_MAP.put(
            Module.DASHBOARD,
            Arrays.<Class<?>>asList(
                ChannelStatusServletInterface.class,
                ChannelStatisticsServletInterface.class));

        MODULE_SERVLET_MAP.put(
            Module.CHANNELS,
            Arrays.<Class<?>>asList(
                ChannelServletInterface.class,
                ChannelGroupServletInterface.class,
                CodeTemplateServletInterface.class,
                EngineServletInterface.class));

        MODULE_SERVLET_MAP.put(
            Module.MESSAGES,
            Arrays.<Class<?>>asList(
                MessageServletInterface.class));

        MODULE_SERVLET_MAP.put(
            Module.ALERTS,
            Arrays.<Class<?>>asList(
                AlertServletInterface.class));

        MODULE_SERVLET_MAP.put(
            Module.USERS,
            Arrays.<Class<?>>asList(
                UserServletInterface.class));

        MODULE_SERVLET_MAP.put(
            Module.EVENTS,
            Arrays.<Class<?>>asList(
                EventServletInterface.class));

        MODULE_SERVLET_MAP.put(
            Module.EXTENSIONS,
            Arrays.<Class<?>>asList(
                ExtensionServletInterface.class));

        MODULE_SERVLET_MAP.put(
            Module.SETTINGS_DATABASE_TASKS,
            Arrays.<Class<?>>asList(
                DatabaseTaskServletInterface.class));
    }

    private final OperationPermissionRegistry registry;

    public OperationPermissionRegistryInitializer(OperationPermissionRegistry registry) {
        this.registry = registry;
    }

    /**
     * Removal runs after both registration passes, so an excluded name is gone no matter which
     * pass added it.
     */
    public void init() {
        registerFromServlets();
        registerManualOperations();
        
        removeUnmanagedOperations();

        debugDumpRegistry();
    }

    /**
     * Order matters for a name registered by several of these classes with overwrite, where the
     * later call wins.
     */
    private void registerManualOperations() {
        DashboardOperations.register(registry);
        ChannelOperations.register(registry);
        SettingsServerOperations.register(registry);
        SettingsAdministratorOperations.register(registry);
        SettingsTagsOperations.register(registry);
        SettingsConfigurationMapOperations.register(registry);
        SettingsResourcesOperations.register(registry);
        DataPrunerPluginOperations.register(registry);
        SSLSettingsPluginOperations.register(registry);
        SiemPluginOperations.register(registry);
        LookupManagerOperations.register(registry); 
    }

    private void registerFromServlets() {
        for (Map.Entry<Module, List<Class<?>>> entry : MODULE_SERVLET_MAP.entrySet()) {
            Module module = entry.getKey();
            List<Class<?>> servletInterfaces = entry.getValue();

            // Guards against null lists, though every list built in the static block is non-null.
            if (servletInterfaces == null) {
                continue;
            }

            for (Class<?> servletInterface : servletInterfaces) {
                registerModule(module, servletInterface);
            }
        }
    }

    private void registerModule(Module module, Class<?> servletInterface) {
        // getMethods returns public methods, including those inherited from superinterfaces, so
        // annotated operations declared on a parent interface are registered too.
        Method[] methods = servletInterface.getMethods();

        for (Method method : methods) {
            SolvelixOperation ann = method.getAnnotation(SolvelixOperation.class);
            if (ann == null) {
                continue;
            }

            String operationName = ann.name();
            String permission = ann.permission(); 

            // A missing or blank operation name aborts initialisation with an exception that names
            // the interface and method and propagates out of init.
            if (operationName == null || operationName.trim().isEmpty()) {
                throw new IllegalStateException(
                    "Invalid operation name in " + servletInterface.getName() + "#" + method.getName()
                );
            }

            // Uses the non-overwriting register, so the first interface to declare a name keeps
            // it.
            registry.register(operationName, module, permission);
        }
    }

    /**
     * Afterwards getPermission returns null for each listed name.
     */
    private void removeUnmanagedOperations() {
        // Operations excluded from role-based permission management
        registry.unregister("getCodeTemplateLibraries");
    }

    /**
     * Walks the final registry view at debug level, one line per operation with its module and
     * permission.
     */
    private void debugDumpRegistry() {
        logger.debug("==== OperationPermissionRegistry initialized ====");
        for (Map.Entry<String, OperationPermission> e : registry.getAll().entrySet()) {
            OperationPermission p = e.getValue();
            logger.debug("  {} -> module={}, permission={}",
                e.getKey(), p.getModule(), p.getNativePermission());
        }
        logger.debug("==== End OperationPermissionRegistry ====");
    }
}
