// Stand-in for Amazon Cognito (not the real service): a small HTTP server on 127.0.0.1 that answers
// the JSON call the Cognito servlet makes (DescribeUserPoolClient) from pools and app clients kept in
// memory. It knows the access key ids it was given; it does not check signatures.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves only DescribeUserPoolClient, unlike Cognito, which answers many operations. Each request
 * is checked in this order: the access key id in the Authorization credential, then the
 * X-Amz-Target, then the pool and client ids taken from the body. The first check that fails gives
 * a 400 JSON error.
 */
public final class CognitoStandIn implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Boolean> accessIds = new ConcurrentHashMap<>();
    /** User pool id to its app clients (client id to client name). */
    private final Map<String, Map<String, String>> pools = new ConcurrentHashMap<>();

    public CognitoStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addAccessId(String accessId) {
        accessIds.put(accessId, true);
    }

    public void addAppClient(String userPoolId, String clientId, String clientName) {
        pools.computeIfAbsent(userPoolId, id -> new ConcurrentHashMap<>()).put(clientId, clientName);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
        Matcher credential = Pattern.compile("Credential=([^/]+)/").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        String poolId = field(body, "UserPoolId"), clientId = field(body, "ClientId");
        Map<String, String> clients = pools.get(poolId);
        if (!credential.find() || !accessIds.containsKey(credential.group(1))) {
            reply(exchange, 400, error("UnrecognizedClientException", "The security token included in the request is invalid."));
        } else if (!target.endsWith(".DescribeUserPoolClient")) {
            reply(exchange, 400, error("UnknownOperationException", "Unknown operation " + target));
        } else if (clients == null) {
            reply(exchange, 400, error("ResourceNotFoundException", "User pool " + poolId + " does not exist."));
        } else if (!clients.containsKey(clientId)) {
            reply(exchange, 400, error("ResourceNotFoundException", "User pool client " + clientId + " does not exist."));
        } else {
            // Returns only the pool id, client id and name, fewer fields than Cognito sends for an
            // app client.
            reply(exchange, 200, "{\"UserPoolClient\":{\"UserPoolId\":\"" + poolId + "\",\"ClientId\":\"" + clientId + "\",\"ClientName\":\"" + clients.get(clientId) + "\"}}");
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String error(String type, String message) {
        return "{\"__type\":\"" + type + "\",\"message\":\"" + message + "\"}";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
