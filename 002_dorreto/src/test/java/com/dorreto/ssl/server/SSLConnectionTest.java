package com.dorreto.ssl.server;

import com.dorreto.ssl.server.configuration.SSLHttpConfiguration;
import com.dorreto.ssl.server.configuration.SSLTcpConfiguration;
import com.dorreto.ssl.server.configuration.SSLWebServiceConfiguration;
import com.dorreto.ssl.server.controller.SSLSettingsController;
import com.dorreto.ssl.server.plugin.SSLSettingsServicePlugin;
import com.dorreto.ssl.server.userutil.SSLHelper;
import com.dorreto.ssl.shared.dto.response.KeystoreResponse;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.solvelix.connect.connectors.http.HttpConfiguration;
import com.solvelix.connect.connectors.tcp.TcpConfiguration;
import com.solvelix.connect.plugins.ssl.SSLSettingsProperties;
import com.solvelix.connect.server.controllers.ConfigurationController;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.dorreto.ssl.server.SSLSettingsServletTest.servlet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * SSLHelper and the connector configurations against servers on 127.0.0.1 whose certificate (CN and
 * SAN localhost) comes from the certificate manager; "tls.JKS" trusts it, "empty.JKS" trusts nothing.
 */
class SSLConnectionTest {
    private static final SSLSettingsServicePlugin plugin = new SSLSettingsServicePlugin();
    private static String keystore;
    private static String pin;

    @BeforeAll
    static void storesAndPlugin() throws Exception {
        plugin.start();
        SSLSettingsServletTest.logIn();
        keystore = SSLSettingsServletTest.keystoreWithEntry("tls", "server", "localhost", "localhost");
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(servlet.exportCertificateChain(keystore, "server").getBytes(StandardCharsets.UTF_8)));
        KeyStore source = KeyStore.getInstance("JKS");
        source.load(null, null);
        source.setCertificateEntry("server", cert);
        servlet.importFromTruststore(uid(servlet.createTruststore("tls", "JKS", "pw")), "server", SSLSettingsServletTest.upload(source, "up"), "JKS", "up", "server");
        servlet.createTruststore("empty", "JKS", "pw");
        pin = HexFormat.ofDelimiter(":").formatHex(MessageDigest.getInstance("SHA-256").digest(cert.getPublicKey().getEncoded()));
    }

    @AfterAll
    static void stopPlugin() {
        plugin.stop();
    }

    @Test
    void pluginStartSavesTheConnectorConfigurationsAndRevocationIsConfigured() {
        ConfigurationController configuration = ConfigurationController.getInstance();
        assertEquals(SSLHttpConfiguration.class.getName(), configuration.getProperty("HTTP", "httpConfigurationClass"));
        assertEquals(SSLTcpConfiguration.class.getName(), configuration.getProperty("TCP", "tcpConfigurationClass"));
        assertEquals(SSLWebServiceConfiguration.class.getName(), configuration.getProperty("WS", "wsConfigurationClass"));
        SSLSettingsController.getInstance().configureGlobalRevocationProperties();
        assertEquals("true", System.getProperty("com.sun.security.enableCRLDP"));
        assertEquals("true", Security.getProperty("ocsp.enable"));
    }

    @Test
    void initRefusesWithoutALicence() {
        RuntimeException refused = assertThrows(RuntimeException.class, () -> new SSLSettingsServicePlugin().init(new Properties()));
        assertTrue(refused.getMessage().contains("failed license check"));
    }

    @Test
    void validationModesDecideWhichServersSSLHelperTrusts() throws Exception {
        HttpsServer server = server(false);
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            assertEquals(200, get(url, Map.of("truststoreUid", "tls.JKS", "hostnameVerify", false)));
            assertThrows(SSLException.class, () -> get(url, Map.of("truststoreUid", "empty.JKS", "hostnameVerify", false)));
            assertEquals(200, get(url, Map.of("truststoreUid", "empty.JKS", "validationMode", "trust_all", "hostnameVerify", false)));
            assertEquals(200, get(url, Map.of("truststoreUid", "empty.JKS", "validationMode", "pinned_leaf", "pinnedLeafPins", List.of(pin), "hostnameVerify", false)));
            assertThrows(SSLException.class, () -> get(url, Map.of("truststoreUid", "empty.JKS", "validationMode", "pinned_leaf", "pinnedLeafPins", List.of("00:11"), "hostnameVerify", false)));
            assertThrows(IllegalArgumentException.class, () -> get(url, Map.of("truststoreUid", "empty.JKS", "validationMode", "pinned_leaf", "hostnameVerify", false)));
            assertThrows(SSLPeerUnverifiedException.class, () -> get(url, Map.of("truststoreUid", "tls.JKS")));
            assertThrows(IllegalArgumentException.class, () -> get(url, Map.of()));
            assertEquals(200, SSLHelper.httpGet(url, null, Map.of("trustStoreName", "tls.JKS", "hostnamePolicy", "NOOP"), null).get("status"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void postsWithItsClientCertificateToAListenerThatRequiresOne() throws Exception {
        HttpsServer server = server(true);
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        Map<String, Object> ssl = new HashMap<>(Map.of("truststoreUid", "tls.JKS", "hostnameVerify", false));
        try {
            assertThrows(IOException.class, () -> SSLHelper.httpsPost(url, "hello", null, ssl, null));
            ssl.putAll(Map.of("clientCertEnabled", true, "keystoreUid", keystore, "certAlias", "server"));
            assertEquals("got hello", SSLHelper.httpsPost(url, "hello", null, ssl, null).get("body"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void tcpConfigurationSecuresAnExchangeOverLoopback() throws Exception {
        TcpConfiguration tcp = (TcpConfiguration) configuration("TCP", "tcpConfigurationClass");
        SSLSettingsProperties sender = new SSLSettingsProperties();
        assertNull(tcp.createSSLContext(sender, false));
        sender.setSslEnabled(true);
        sender.setTruststoreUid("tls.JKS");
        SSLSettingsProperties listener = listener(false);
        try (ServerSocket serverSocket = tcp.createSSLContext(listener, true).getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ((SSLServerSocket) serverSocket).setSSLParameters(tcp.createSSLParameters(listener, true));
            CompletableFuture<Void> echo = CompletableFuture.runAsync(() -> {
                try (Socket s = serverSocket.accept()) {
                    new PrintWriter(s.getOutputStream(), true).println("echo " + new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort());
            try (SSLSocket socket = (SSLSocket) tcp.createSSLContext(sender, false).getSocketFactory().createSocket(plain, "localhost", plain.getPort(), true)) {
                socket.setSSLParameters(tcp.createSSLParameters(sender, false));
                new PrintWriter(socket.getOutputStream(), true).println("hello");
                assertEquals("echo hello", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
            }
            echo.get(30, TimeUnit.SECONDS);
        }
    }

    private static int get(String url, Map<String, Object> ssl) throws Exception {
        return (Integer) SSLHelper.httpsGet(url, null, ssl, null).get("status");
    }

    private static String uid(String json) throws Exception {
        return JsonUtils.fromJson(json, KeystoreResponse.class).getUid();
    }

    private static Object configuration(String category, String name) throws Exception {
        return Class.forName(ConfigurationController.getInstance().getProperty(category, name)).getConstructor().newInstance();
    }

    private static SSLSettingsProperties listener(boolean clientCertificates) {
        SSLSettingsProperties listener = new SSLSettingsProperties();
        listener.setSslEnabled(true);
        listener.setKeystoreUid(keystore);
        listener.setMyCertificateAlias("server");
        listener.setClientCertValidationEnabled(clientCertificates);
        listener.setTruststoreUid("tls.JKS");
        return listener;
    }

    /** The host's HTTPS listener, its SSL from the saved HTTP configuration; it answers "got " and the body. */
    private static HttpsServer server(boolean clientCertificates) throws Exception {
        HttpConfiguration http = (HttpConfiguration) configuration("HTTP", "httpConfigurationClass");
        SSLSettingsProperties listener = listener(clientCertificates);
        SSLContext context = http.createSSLContext(listener, true);
        SSLParameters parameters = http.createSSLParameters(listener, true);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context) {
            @Override
            public void configure(HttpsParameters params) {
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/", exchange -> {
            byte[] body = ("got " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
