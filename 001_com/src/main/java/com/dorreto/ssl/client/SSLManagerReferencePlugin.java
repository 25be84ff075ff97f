/*
 * Supplies two ready-made script snippets, an HTTPS GET and an HTTPS POST, that a user can drop
 * into connector scripts. getReferenceItems builds both templates on each call and returns them
 * grouped under one category key. The remaining overrides give the plugin its display name and
 * leave the start, stop and reset hooks empty. The templates hold no shared state, so the plugin
 * needs no particular order of calls.
 */
package com.dorreto.ssl.client;

import com.solvelix.connect.model.codetemplates.CodeTemplate;
import com.solvelix.connect.model.codetemplates.CodeTemplateContextSet;
import com.solvelix.connect.model.codetemplates.CodeTemplateProperties;
import com.solvelix.connect.plugins.CodeTemplatePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SSLManagerReferencePlugin extends CodeTemplatePlugin {

    private static final Logger logger = LogManager.getLogger(SSLManagerReferencePlugin.class);

    /**
     * Passes the name straight to the superclass and does no other setup.
     */
    public SSLManagerReferencePlugin(String name) {
        super(name);
    }

    /**
     * Rebuilds the map and both templates on every call, so a caller that changes the returned
     * list or map does not affect later calls. The result holds exactly one key, mapped to a
     * two-element list with GET first and POST second.
     */
    public Map<String, List<CodeTemplate>> getReferenceItems() {
        Map<String, List<CodeTemplate>> referenceItems = new HashMap<String, List<CodeTemplate>>();

        List<CodeTemplate> templates = new ArrayList<CodeTemplate>();

        // GET template. The JavaScript it inserts fills three maps (headers, sslParams and
        // httpParams), then calls SSLHelper.httpsGet with them and the URL. Only truststoreUid is
        // marked required. The pin list and client-certificate keys stay commented out until
        // validationMode is pinned_leaf or clientCertEnabled is true. Because throwOnHttpError is
        // false, the script checks the status itself and throws on any status of 300 or more. A
        // 404, for example, becomes the string "HTTP 404 " followed by the reason and body, while
        // a 200 logs the body.
        templates.add(new CodeTemplate("HTTPS GET with SSLHelper",
                CodeTemplateProperties.CodeTemplateType.DRAG_AND_DROP_CODE,
                CodeTemplateContextSet.getConnectorContextSet(),
                "var headers = new java.util.HashMap();\n" +
                        "headers.put(\"Accept\", \"application/json\"); // optional\n\n" +
                        "// SSL parameters\n" +
                        "var sslParams = new java.util.HashMap();\n" +
                        "sslParams.put(\"truststoreUid\", \"...\");           // required\n\n" +
                        "// Validation: pkix | pinned_leaf | trust_all — default: pkix\n" +
                        "sslParams.put(\"validationMode\", \"pkix\");\n" +
                        "// var pins = new java.util.ArrayList();\n" +
                        "// pins.add(\"91:CE:0F:2D:6D:04:61:D5:09:A1:4C:5A:38:4B:90:87:C0:69:08:6B:1B:7C:04:72:3A:84:A5:FC:4A:BA:ED:4B\"); // SPKI SHA-256 hex (64 chars)\n" +
                        "// sslParams.put(\"pinnedLeafPins\", pins); // required if validationMode = pinned_leaf\n\n" +
                        "// Revocation: disabled | ocsp_only | crl_only | ocsp_with_crl_fallback — default: disabled\n" +
                        "sslParams.put(\"revocationMode\", \"disabled\");\n" +
                        "sslParams.put(\"softFail\", false);                 // true = continue if responder unavailable\n\n" +
                        "// Network\n" +
                        "sslParams.put(\"hostnameVerify\", true);   // false = skip hostname check (dev); true = strict (production)\n\n" +
                        "// Client cert (mTLS) — optional\n" +
                        "sslParams.put(\"clientCertEnabled\", false);\n" +
                        "// sslParams.put(\"keystoreUid\", \"...\");           // required if clientCertEnabled = true\n" +
                        "// sslParams.put(\"certAlias\", \"...\");             // required if clientCertEnabled = true\n\n" +
                        "// TLS versions\n" +
                        "sslParams.put(\"tls13\", true);\n" +
                        "sslParams.put(\"tls12\", true);\n" +
                        "sslParams.put(\"tls11\", false);\n\n" +
                        "// HTTP parameters\n" +
                        "var httpParams = new java.util.HashMap();\n" +
                        "httpParams.put(\"connectTimeoutMs\", 15000);\n" +
                        "httpParams.put(\"readTimeoutMs\", 30000);\n" +
                        "httpParams.put(\"throwOnHttpError\", false);\n" +
                        "httpParams.put(\"captureHeaders\", false);\n" +
                        "httpParams.put(\"followRedirects\", true);\n\n" +
                        "var url = \"https://example.com:8443/api/some/resource\";\n\n" +
                        "var res = SSLHelper.httpsGet(url, headers, sslParams, httpParams);\n\n" +
                        "if (res.get(\"status\") >= 300) {\n" +
                        "    throw \"HTTP \" + res.get(\"status\") + \" \" + res.get(\"reason\") + \" — \" + res.get(\"body\");\n" +
                        "}\n" +
                        "logger.info(String(res.get(\"body\")));\n",
                "Performs an HTTPS GET with full SSL policy support. Truststore UID is required; all other SSL parameters are optional with safe defaults."));

        // POST template, with the same SSL and HTTP settings as the GET one. It differs in setting
        // Content-Type instead of Accept, taking the payload from msg.toString(), and calling
        // SSLHelper.httpsPost with the payload as the second argument. The settings are written
        // out separately in each string, so a change to them must be made in both templates to
        // keep them in step.
        templates.add(new CodeTemplate("HTTPS POST with SSLHelper",
                CodeTemplateProperties.CodeTemplateType.DRAG_AND_DROP_CODE,
                CodeTemplateContextSet.getConnectorContextSet(),
                "var headers = new java.util.HashMap();\n" +
                        "headers.put(\"Content-Type\", \"application/json\"); // adjust as needed\n\n" +
                        "// SSL parameters\n" +
                        "var sslParams = new java.util.HashMap();\n" +
                        "sslParams.put(\"truststoreUid\", \"...\");           // required\n\n" +
                        "// Validation: pkix | pinned_leaf | trust_all — default: pkix\n" +
                        "sslParams.put(\"validationMode\", \"pkix\");\n" +
                        "// var pins = new java.util.ArrayList();\n" +
                        "// pins.add(\"91:CE:0F:2D:6D:04:61:D5:09:A1:4C:5A:38:4B:90:87:C0:69:08:6B:1B:7C:04:72:3A:84:A5:FC:4A:BA:ED:4B\"); // SPKI SHA-256 hex (64 chars)\n" +
                        "// sslParams.put(\"pinnedLeafPins\", pins); // required if validationMode = pinned_leaf\n\n" +
                        "// Revocation: disabled | ocsp_only | crl_only | ocsp_with_crl_fallback — default: disabled\n" +
                        "sslParams.put(\"revocationMode\", \"disabled\");\n" +
                        "sslParams.put(\"softFail\", false);                 // true = continue if responder unavailable\n\n" +
                        "// Network\n" +
                        "sslParams.put(\"hostnameVerify\", true);   // false = skip hostname check (dev); true = strict (production)\n\n" +
                        "// Client cert (mTLS) — optional\n" +
                        "sslParams.put(\"clientCertEnabled\", false);\n" +
                        "// sslParams.put(\"keystoreUid\", \"...\");           // required if clientCertEnabled = true\n" +
                        "// sslParams.put(\"certAlias\", \"...\");             // required if clientCertEnabled = true\n\n" +
                        "// TLS versions\n" +
                        "sslParams.put(\"tls13\", true);\n" +
                        "sslParams.put(\"tls12\", true);\n" +
                        "sslParams.put(\"tls11\", false);\n\n" +
                        "// HTTP parameters\n" +
                        "var httpParams = new java.util.HashMap();\n" +
                        "httpParams.put(\"connectTimeoutMs\", 15000);\n" +
                        "httpParams.put(\"readTimeoutMs\", 30000);\n" +
                        "httpParams.put(\"throwOnHttpError\", false);\n" +
                        "httpParams.put(\"captureHeaders\", false);\n" +
                        "httpParams.put(\"followRedirects\", true);\n\n" +
                        "var url = \"https://example.com:8443/api\";\n" +
                        "var payload = msg.toString();\n\n" +
                        "var res = SSLHelper.httpsPost(url, payload, headers, sslParams, httpParams);\n\n" +
                        "if (res.get(\"status\") >= 300) {\n" +
                        "    throw \"HTTP \" + res.get(\"status\") + \" \" + res.get(\"reason\") + \" — \" + res.get(\"body\");\n" +
                        "}\n" +
                        "logger.info(String(res.get(\"body\")));\n",
                "Performs an HTTPS POST with full SSL policy support. Truststore UID is required; all other SSL parameters are optional with safe defaults."));

        // Both templates are listed under this one category key because they share a single list.
        referenceItems.put("SSL Helper Functions", templates);
        return referenceItems;
    }

    @Override
    public String getPluginPointName() {
        // Fixed display name for the plugin point, independent of the name given to the
        // constructor.
        return "SSL Manager Reference Plugin";
    }

    /**
     * Nothing is opened here, because the templates are built on demand in getReferenceItems.
     */
    @Override
    public void start() {

    }

    /**
     * Left empty, since start acquires nothing that would need releasing.
     */
    @Override
    public void stop() {

    }

    /**
     * Left empty, since there is no cached state to clear; each getReferenceItems call starts from
     * new collections.
     */
    @Override
    public void reset() {

    }
}
