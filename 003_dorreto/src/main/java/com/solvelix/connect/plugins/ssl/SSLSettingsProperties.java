package com.solvelix.connect.plugins.ssl;

import com.solvelix.connect.model.ConnectorPluginProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The SSL settings plug-in's own settings of one connector. Key store and trust store come from
 * the certificate manager by uid when their "FromSystem" flag is set, else from a file (path,
 * password, type; the entry's key password is then myCertificatePassword). A listener presents the key store's entry and checks clients with the trust
 * store when client certificates are validated; a dispatcher checks the server with the trust
 * store when server certificates are validated and presents its entry when the client
 * certificate is enabled. validationMode: pkix, pinned_leaf (SPKI SHA-256 hex pins of the leaf)
 * or trust_all; revocationMode: disabled, ocsp_only, crl_only or ocsp_with_crl_fallback.
 */
@Getter
@Setter
public class SSLSettingsProperties extends ConnectorPluginProperties {
    private boolean sslEnabled;
    private boolean serverCertValidationEnabled = true;
    private boolean clientCertValidationEnabled;
    private boolean clientCertOptionalEnabled;

    private boolean keystoreSettingFromSystem = true;
    private String keystoreUid = "";
    private String myCertificateAlias = "";
    private String myCertificatePassword = "";
    private String keystorePath = "";
    private String keystorePassword = "";
    private String keystoreType = "JKS";

    private boolean truststoreSettingFromSystem = true;
    private String truststoreUid = "";
    private String truststorePath = "";
    private String truststorePassword = "";
    private String truststoreType = "JKS";

    private String validationMode = "pkix";
    private List<String> pinnedLeafPins = new ArrayList<>();
    private String revocationMode = "disabled";
    private boolean softFailIfResponderUnavailable;
    private boolean verifyHostname = true;

    private boolean tls13 = true;
    private boolean tls12 = true;
    private boolean tls11;
}
