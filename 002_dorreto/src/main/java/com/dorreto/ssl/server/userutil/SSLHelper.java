/*
 * Sends one HTTPS GET or POST per call with a freshly built client whose trust store, optional
 * client certificate, TLS versions and hostname check come from a parameter map. That map is
 * translated into SSL settings properties and the stores are loaded through the SSL settings
 * controller. The public methods build the request and hand it to one shared path that validates
 * the map, builds the client, executes the request and returns status, reason, body and optionally
 * headers as a map. The deprecated methods first rename legacy keys and fill fixed defaults, and
 * the client is closed after every call.
 */
package com.dorreto.ssl.server.userutil;

import com.dorreto.ssl.server.controller.SSLSettingsController;
import com.dorreto.ssl.server.ssl.SslContextBuilder;
import com.solvelix.connect.plugins.ssl.SSLSettingsProperties;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SSLHelper {

    private static final Logger logger = LogManager.getLogger(SSLHelper.class);

    // ========================
    // === Public APIs ========
    // ========================

    /**
     * DEPRECATED: Old HTTPS GET with legacy sslParams (trustStoreName, mtlsRequired, hostnamePolicy).
     * This method now performs a best-effort migration to the new SSL controller and will emit a warning.
     * Please move to SSLHelper.httpsGet(url, headers, sslParams, httpParams).
     */
    @Deprecated
    public static Map<String, Object> httpGet(
            String url,
            Map<String, String> headers,
            Map<String, Object> sslParams,
            Map<String, Object> httpParams) throws Exception {

        logger.warn("SSLHelper.httpGet is deprecated. Please migrate to SSLHelper.httpsGet.");
        HttpGet request = new HttpGet(url);
        applyHeaders(request, headers);
        // A missing trustStoreName becomes an empty truststoreUid here, which the shared path then
        // rejects.
        Map<String, Object> migrated = migrateSslParams(sslParams);
        return executeHttps(request, migrated, httpParams);
    }

    /**
     * DEPRECATED: Old HTTPS POST with legacy sslParams.
     * This method now performs a best-effort migration and will emit a warning.
     * Please move to SSLHelper.httpsPost(url, body, headers, sslParams, httpParams).
     */
    @Deprecated
    public static Map<String, Object> httpPost(
            String url,
            String body,
            Map<String, String> headers,
            Map<String, Object> sslParams,
            Map<String, Object> httpParams) throws Exception {

        logger.warn("SSLHelper.httpPost is deprecated. Please migrate to SSLHelper.httpsPost.");
        HttpPost request = new HttpPost(url);
        applyHeaders(request, headers);
        applyBody(request, body, headers);
        Map<String, Object> migrated = migrateSslParams(sslParams);
        return executeHttps(request, migrated, httpParams);
    }

    /**
     * Preferred: HTTPS GET using new SSLSettingsProperties mapping.
     */
    public static Map<String, Object> httpsGet(
            String url,
            Map<String, String> headers,
            Map<String, Object> sslParams,
            Map<String, Object> httpParams) throws Exception {

        // sslParams must already use the new key names; keys the shared path does not read are
        // ignored.
        HttpGet request = new HttpGet(url);
        applyHeaders(request, headers);
        return executeHttps(request, sslParams, httpParams);
    }

    /**
     * Preferred: HTTPS POST using new SSLSettingsProperties mapping.
     */
    public static Map<String, Object> httpsPost(
            String url,
            String body,
            Map<String, String> headers,
            Map<String, Object> sslParams,
            Map<String, Object> httpParams) throws Exception {

        // Headers are applied before the body so a caller-supplied Content-Type is seen and the
        // text/plain default is not added.
        HttpPost request = new HttpPost(url);
        applyHeaders(request, headers);
        applyBody(request, body, headers);
        return executeHttps(request, sslParams, httpParams);
    }

    // ========================
    // === Shared Core Path ===
    // ========================

    private static Map<String, Object> executeHttps(
            HttpRequestBase request,
            Map<String, Object> sslParams,
            Map<String, Object> httpParams) throws Exception {

        // --- Required SSL params validation ---
        String truststoreUid = asString(sslParams, "truststoreUid", null);
        // Rejects null, empty or whitespace-only UIDs before any keystore or network work.
        if (isBlank(truststoreUid)) {
            throw new IllegalArgumentException("sslParams.truststoreUid is required");
        }
        boolean clientCertEnabled = asBoolean(sslParams, "clientCertEnabled", false);
        // The keystore UID and alias are checked only when mutual TLS is requested; with it off
        // they are not read.
        if (clientCertEnabled) {
            if (isBlank(asString(sslParams, "keystoreUid", null))) {
                throw new IllegalArgumentException("sslParams.keystoreUid is required when clientCertEnabled = true");
            }
            if (isBlank(asString(sslParams, "certAlias", null))) {
                throw new IllegalArgumentException("sslParams.certAlias is required when clientCertEnabled = true");
            }
        }

        // --- Defaults from httpParams ---
        int connectTimeoutMs = asInt(httpParams, "connectTimeoutMs", 10000);
        // Timeouts are in milliseconds; a non-numeric string such as 10s falls back to the
        // defaults of 10000 ms connect and 30000 ms read.
        int readTimeoutMs    = asInt(httpParams, "readTimeoutMs",    30000);
        boolean followRedirects = asBoolean(httpParams, "followRedirects", true);
        boolean captureHeaders  = asBoolean(httpParams, "captureHeaders",   false);
        boolean throwOnHttpError= asBoolean(httpParams, "throwOnHttpError", false);

        // --- Build SSLSettingsProperties from sslParams ---
        SSLSettingsProperties sslProps = buildSslProps(sslParams);

        // --- Build SSLContext + apply controller settings ---
        CloseableHttpClient client = buildHttpsClient(sslProps, connectTimeoutMs, readTimeoutMs, followRedirects);

        // --- Execute ---
        try (CloseableHttpResponse resp = client.execute(request)) {
            int status = resp.getStatusLine().getStatusCode();
            String reason = resp.getStatusLine().getReasonPhrase();
            // The body is always decoded as UTF-8 whatever charset the response declares, and is
            // an empty string when there is no entity.
            String body = resp.getEntity() != null
                    ? IOUtils.toString(resp.getEntity().getContent(), StandardCharsets.UTF_8)
                    : "";

            // With throwOnHttpError set, any status of 400 or more raises an exception carrying
            // the full body; otherwise error responses are returned like successes and the caller
            // must inspect status.
            if (throwOnHttpError && status >= 400) {
                throw new RuntimeException("HTTP_ERROR status=" + status + " reason=" + reason + " body=" + body);
            }

            Map<String, Object> out = new HashMap<>();
            out.put("status", status);
            out.put("reason", reason);
            out.put("body", body);

            if (captureHeaders) {
                Map<String, String> hdrs = new HashMap<>();
                // Header names are HashMap keys, so when a name repeats only the last value is
                // kept.
                for (Header h : resp.getAllHeaders()) {
                    hdrs.put(h.getName(), h.getValue());
                }
                out.put("headers", hdrs);
            }
            return out;

        } finally {
            // The finally also runs when execute throws, so the per-call client is closed on every
            // path once it has been built.
            client.close();
        }
    }

    // ========================
    // === SSL Builders =======
    // ========================

    private static CloseableHttpClient buildHttpsClient(
            SSLSettingsProperties sslProps,
            int connectTimeoutMs,
            int readTimeoutMs,
            boolean followRedirects) throws Exception {

        final SSLSettingsController ctrl = SSLSettingsController.getInstance();

        // Load keystore and truststore through the controller
        Map<String, Object> map = ctrl.extractSslSettings(sslProps, /*isTlsClientParams=*/false);

        // The controller resolves the UIDs in sslProps to loaded stores returned under the keys
        // keystore, certPassword and truststore.
        KeyStore keystore = (KeyStore) map.get("keystore");
        String certPassword = (String) map.get("certPassword");

        KeyStore truststore = (KeyStore) map.get("truststore");

        // Key managers only when a client certificate is enabled
        KeyManager[] kms = sslProps.isClientCertOptionalEnabled() ?
                buildKeyManagers(keystore, certPassword) : null;

        // kms stays null unless client certificates are enabled, in which case the keystore's keys
        // are offered with certPassword.
        SSLContext sslContext = SslContextBuilder.buildForDispatcher(
                kms, truststore, sslProps, "SSLHelper");

        // Collect TLS protocols from controller flags
        List<String> pl = new ArrayList<>();
        // Protocols are listed newest first; with the buildSslProps defaults (tls13 and tls12 on,
        // tls11 off) this gives [TLSv1.3, TLSv1.2].
        if (sslProps.isTls13()) pl.add("TLSv1.3");
        if (sslProps.isTls12()) pl.add("TLSv1.2");
        if (sslProps.isTls11()) pl.add("TLSv1.1");
        // null => use the default protocols of the SSL context
        String[] protocols = pl.isEmpty() ? null : pl.toArray(new String[0]);

        // Hostname verification
        HostnameVerifier hv =
                sslProps.isVerifyHostname() ? SSLConnectionSocketFactory.getDefaultHostnameVerifier()
                        : NoopHostnameVerifier.INSTANCE;

        // Passing null cipher suites leaves the choice of suites to the socket factory's defaults.
        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                sslContext,
                protocols,
                null,
                hv
        );

        // The read timeout becomes the socket timeout, the longest wait for incoming data on an
        // open connection.
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(connectTimeoutMs)
                .setSocketTimeout(readTimeoutMs)
                .setRedirectsEnabled(followRedirects)
                .build();

        // Auth caching and cookie handling are disabled, so the client stores no authentication
        // state or cookies during the call, including across followed redirects.
        return HttpClients.custom()
                .setSSLSocketFactory(sslsf)
                .setDefaultRequestConfig(config)
                .disableAuthCaching()
                .disableCookieManagement()
                .build();
    }

    /**
     * p may be null, in which case every field takes its default. When called from executeHttps
     * the truststore UID has already been checked non-blank, so its empty default is not reached
     * there.
     */
    private static SSLSettingsProperties buildSslProps(Map<String, Object> p) {
        SSLSettingsProperties props = new SSLSettingsProperties();

        // Server-side toggles are irrelevant here, but keep coherent defaults for client dispatcher
        props.setSslEnabled(true);
        props.setClientCertValidationEnabled(false); // not used from SSLHelper caller
        props.setServerCertValidationEnabled(true);

        // Truststore selection (force controller to use custom truststore UID)
        props.setTruststoreSettingFromSystem(true);
        props.setTruststoreUid(asString(p, "truststoreUid", ""));

        // Trust validation policy
        props.setValidationMode(asString(p, "validationMode", "pkix"));
        // A pinnedLeafPins value that is not a List, or a null map, yields an empty pin list.
        List<String> pins = (p != null && p.get("pinnedLeafPins") instanceof List)
                ? (List<String>) p.get("pinnedLeafPins")
                : Collections.emptyList();
        props.setPinnedLeafPins(pins);

        // Revocation checking is off unless requested; the map key softFail sets whether an
        // unreachable responder is tolerated.
        props.setRevocationMode(asString(p, "revocationMode", "disabled"));
        props.setSoftFailIfResponderUnavailable(asBoolean(p, "softFail", false));

        // Hostname verification
        props.setVerifyHostname(asBoolean(p, "hostnameVerify", true));

        // Client certificate (mTLS)
        boolean clientCertEnabled = asBoolean(p, "clientCertEnabled", false);
        // Keystore UID and alias are set only with client certificates on; otherwise they keep the
        // properties' own defaults.
        props.setClientCertOptionalEnabled(clientCertEnabled);
        if (clientCertEnabled) {
            props.setKeystoreSettingFromSystem(true);
            props.setKeystoreUid(asString(p, "keystoreUid", ""));
            props.setMyCertificateAlias(asString(p, "certAlias", ""));
        }

        // TLS protocol toggles
        props.setTls13(asBoolean(p, "tls13", true));
        props.setTls12(asBoolean(p, "tls12", true));
        props.setTls11(asBoolean(p, "tls11", false));

        return props;
    }

    /**
     * Best-effort migration from the legacy map to the new SSL settings.
     * Old keys:
     *   - trustStoreName (String) -> truststoreUid
     *   - mtlsRequired (Boolean)  -> clientCertEnabled
     *   - keyStoreName (String)   -> keystoreUid
     *   - certAlias (String)      -> certAlias
     *   - hostnamePolicy ("NOOP" or other) -> hostnameVerify (false/true)
     * Added defaults: pkix, no revocation, TLS13+12 ON, TLS11 OFF.
     */
    private static Map<String, Object> migrateSslParams(Map<String, Object> old) {
        // Always returns a new non-null map, even for a null old map, with fixed validation,
        // revocation and TLS settings; legacy maps cannot set pins, soft-fail or protocol flags.
        Map<String, Object> neo = new HashMap<>();

        // Required truststore
        neo.put("truststoreUid", asString(old, "trustStoreName", ""));

        // Optional mTLS
        neo.put("keystoreUid", asString(old, "keyStoreName", ""));
        neo.put("certAlias",   asString(old, "certAlias", ""));
        // mtlsRequired true without keyStoreName gives an empty keystoreUid, which executeHttps
        // rejects.
        neo.put("clientCertEnabled", asBoolean(old, "mtlsRequired", false));

        // Hostname policy
        boolean verify = !"NOOP".equalsIgnoreCase(asString(old, "hostnamePolicy", ""));
        // Only hostnamePolicy NOOP, in any letter case, turns verification off; a missing policy
        // gives the empty string and keeps it on.
        neo.put("hostnameVerify", verify);

        // Fixed defaults
        neo.put("validationMode", "pkix");
        neo.put("revocationMode", "disabled");
        neo.put("tls13", true);
        neo.put("tls12", true);
        neo.put("tls11", false);

        return neo;
    }

    // ========================
    // === Small utilities ====
    // ========================

    private static KeyManager[] buildKeyManagers(KeyStore keystore, String certPassword) throws Exception {
        // Uses the platform's default key manager algorithm; a null certPassword is passed as a
        // null char array rather than an empty one.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keystore, certPassword != null ? certPassword.toCharArray() : null);
        return kmf.getKeyManagers();
    }

    private static void applyHeaders(HttpRequestBase request, Map<String, String> headers) {
        // Uses addHeader, so a name that differs only in letter case from another key produces
        // several headers rather than replacing one.
        if (headers == null) return;
        for (Map.Entry<String, String> e : headers.entrySet()) {
            request.addHeader(e.getKey(), e.getValue());
        }
    }

    private static void applyBody(HttpPost request, String body, Map<String, String> headers) throws Exception {
        // A null body sends no entity and sets no Content-Type; an empty string still sends an
        // empty UTF-8 entity.
        if (body == null) return;
        request.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        // The caller's Content-Type is matched case-insensitively; only when none is given is
        // text/plain with UTF-8 set.
        if (headers == null || headers.keySet().stream().noneMatch(h -> h.equalsIgnoreCase("Content-Type"))) {
            request.setHeader("Content-Type", "text/plain; charset=UTF-8");
        }
    }

    /**
     * Whitespace-only strings such as three spaces count as blank.
     */
    private static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }

    private static String asString(Map<String, Object> m, String k, String def) {
        if (m == null) return def;
        Object v = m.get(k);
        // Non-string values are converted with String.valueOf, so Boolean.TRUE becomes the text
        // true and the number 5 becomes the text 5.
        return v == null ? def : String.valueOf(v);
    }

    private static boolean asBoolean(Map<String, Object> m, String k, boolean def) {
        if (m == null) return def;
        Object v = m.get(k);
        if (v == null) return def;
        // Strings parse as true only for true in any case, so yes gives false; numbers are
        // truncated to int first, so 2.5 is true but 0.5 is false; other types fall back to def.
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof String) return Boolean.parseBoolean((String) v);
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        return def;
    }

    private static int asInt(Map<String, Object> m, String k, int def) {
        if (m == null) return def;
        Object v = m.get(k);
        if (v == null) return def;
        // Numbers are truncated, so 12.9 gives 12; strings must parse exactly, so 12 with
        // surrounding spaces or 10s falls back to def.
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof String) {
            try { return Integer.parseInt((String) v); } catch (Exception ignored) { return def; }
        }
        return def;
    }
}
