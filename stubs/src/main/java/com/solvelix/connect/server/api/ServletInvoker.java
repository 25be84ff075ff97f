// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.api;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.EntityException;
import com.solvelix.connect.client.core.Operation;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;
import com.solvelix.connect.model.User;
import com.solvelix.connect.server.controllers.ConfigurationController;
import com.solvelix.connect.server.controllers.ControllerFactory;
import com.solvelix.connect.server.controllers.ExtensionController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.SecurityContext;

/**
 * The server end of an in-process servlet call: builds the registered servlet for the interface with
 * a request for the method's path, asks the authorization controller, and invokes the method.
 */
public final class ServletInvoker {
    private ServletInvoker() {
    }

    public static Object invoke(Class<?> servletInterface, Method method, Object[] args, User user, Map<String, List<String>> headers) throws Exception {
        Class<? extends SolvelixServlet> servletClass = ExtensionController.getInstance().getServletClass(servletInterface);
        if (servletClass == null) {
            throw new ClientException("No servlet is registered for " + servletInterface.getName());
        }
        Map<String, Object> parameters = parameters(method, args);
        try {
            HttpServletRequest request = request(path(servletInterface, method, parameters), user, headers);
            // The servlet is built with a null SecurityContext, whereas a JAX-RS runtime would
            // inject a non-null one for the @Context constructor parameter.
            SolvelixServlet servlet = servletClass.getConstructor(HttpServletRequest.class, SecurityContext.class).newInstance(request, null);
            Method target = servletClass.getMethod(method.getName(), method.getParameterTypes());
            SolvelixOperation operation = method.getAnnotation(SolvelixOperation.class);
            if (operation != null && !target.isAnnotationPresent(DontCheckAuthorized.class)) {
                String name = servlet.getExtensionName() == null ? operation.name() : servlet.getExtensionName() + "#" + operation.name();
                if (!ControllerFactory.getFactory().createAuthorizationController().isUserAuthorized(servlet.getCurrentUserId(), new Operation(name), parameters, "127.0.0.1", operation.auditable())) {
                    throw new ClientException("Forbidden: the user may not call " + name, new EntityException("Forbidden"));
                }
            }
            return target.invoke(servlet, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof WebApplicationException) {
                Object entity = ((WebApplicationException) cause).getResponse().getEntity();
                throw new ClientException(cause.getMessage(), new EntityException(entity == null ? null : entity.toString()));
            }
            // As over HTTP, whatever else the servlet throws reaches the client as a ClientException.
            throw cause instanceof ClientException ? (ClientException) cause : new ClientException(cause.toString(), cause);
        }
    }

    private static Map<String, Object> parameters(Method method, Object[] args) {
        Map<String, Object> parameters = new HashMap<>();
        for (int i = 0; i < method.getParameterCount(); i++) {
            Param param = method.getParameters()[i].getAnnotation(Param.class);
            if (param != null && !param.excludeFromAudit()) {
                parameters.put(param.value(), args[i]);
            }
        }
        return parameters;
    }

    private static String path(Class<?> servletInterface, Method method, Map<String, Object> parameters) {
        Path base = servletInterface.getAnnotation(Path.class);
        Path sub = method.getAnnotation(Path.class);
        String path = "/api" + (base == null ? "" : base.value()) + (sub == null ? "" : sub.value());
        for (Map.Entry<String, Object> p : parameters.entrySet()) {
            path = path.replace("{" + p.getKey() + "}", String.valueOf(p.getValue()));
        }
        return path;
    }

    private static HttpServletRequest request(String uri, User user, Map<String, List<String>> headers) {
        Map<String, List<String>> h = headers == null ? Collections.emptyMap() : headers;
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, m, a) -> {
            switch (m.getName()) {
                case "getRequestURI": return uri;
                case "getRequestURL": return new StringBuffer(ConfigurationController.getInstance().getServerUrl()).append(uri);
                case "getAttribute": return SolvelixServlet.SESSION_USER.equals(a[0]) ? user : null;
                // Header names are matched case-sensitively against the map keys, unlike
                // HttpServletRequest.getHeader, which the Servlet specification defines as
                // case-insensitive.
                case "getHeader": return h.containsKey(a[0]) && !h.get(a[0]).isEmpty() ? h.get(a[0]).get(0) : null;
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == a[0];
                case "toString": return "request " + uri;
                // Every other request method gives false, 0 or null, and getAttribute knows only
                // the session user, unlike a container's request, which reports its real session,
                // parameters and client.
                default:
                    Class<?> type = m.getReturnType();
                    return type == boolean.class ? false : type == int.class ? 0 : type == long.class ? 0L : null;
            }
        });
    }
}
