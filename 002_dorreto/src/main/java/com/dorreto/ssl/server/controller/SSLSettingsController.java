package com.dorreto.ssl.server.controller;

import com.dorreto.ssl.server.exception.CertificateNotFoundException;
import com.dorreto.ssl.server.service.SSLManagerService;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.solvelix.connect.plugins.ssl.SSLSettingsProperties;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/** The plug-in's SSL side: its stores from the stored properties, and the stores a connector's settings name. */
public class SSLSettingsController {
    private static final SSLSettingsController INSTANCE = new SSLSettingsController();

    public static SSLSettingsController getInstance() {
        return INSTANCE;
    }

    /** Loads the certificate manager's stores from the plug-in's stored properties. */
    public void init(Properties properties) throws Exception {
        SSLManagerService.getInstance().load(properties);
    }

    /** Lets the JVM ask OCSP responders and fetch CRLs from the certificates' distribution points. */
    public void configureGlobalRevocationProperties() {
        Security.setProperty("ocsp.enable", "true");
        System.setProperty("com.sun.security.enableCRLDP", "true");
    }

    public KeyStore getKeyStoreFromManual(String path, String password, String type) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            return SSLManagerService.openSource(in, type, password);
        }
    }

    /**
     * The stores the settings name: "keystore" (holding only the chosen entry) with its "certPassword",
     * and "truststore". isTlsClientParams: the settings of a listener, which always presents its entry
     * and checks its clients when client certificates are validated; else those of a dispatcher, which
     * presents its entry when the client certificate is enabled and checks the server when server
     * certificates are validated.
     */
    public Map<String, Object> extractSslSettings(SSLSettingsProperties p, boolean isTlsClientParams) throws Exception {
        Map<String, Object> settings = new HashMap<>();
        if (isTlsClientParams || p.isClientCertOptionalEnabled()) {
            KeyStore ks;
            String certPassword;
            if (p.isKeystoreSettingFromSystem()) {
                ks = SSLManagerService.getInstance().openStore(p.getKeystoreUid(), true);
                CertificateInfo c = SSLManagerService.getInstance().getCertificate(p.getKeystoreUid(), p.getMyCertificateAlias());
                certPassword = c == null ? null : c.getPassword();
            } else {
                ks = getKeyStoreFromManual(p.getKeystorePath(), p.getKeystorePassword(), p.getKeystoreType());
                certPassword = p.getMyCertificatePassword();
            }
            settings.put("keystore", entryOnly(ks, p.getMyCertificateAlias(), certPassword));
            settings.put("certPassword", certPassword);
        }
        if (isTlsClientParams ? p.isClientCertValidationEnabled() : p.isServerCertValidationEnabled()) {
            KeyStore ts;
            if (p.isTruststoreSettingFromSystem()) {
                ts = SSLManagerService.getInstance().openStore(p.getTruststoreUid(), false);
            } else {
                ts = getKeyStoreFromManual(p.getTruststorePath(), p.getTruststorePassword(), p.getTruststoreType());
            }
            settings.put("truststore", ts);
        }
        return settings;
    }

    /** Without an alias the whole store. */
    private static KeyStore entryOnly(KeyStore ks, String alias, String password) throws Exception {
        if (StringUtils.isBlank(alias)) {
            return ks;
        }
        char[] pw = password == null ? new char[0] : password.toCharArray();
        Key key = ks.getKey(alias, pw);
        if (key == null) {
            throw new CertificateNotFoundException("No key entry with alias: " + alias);
        }
        KeyStore only = KeyStore.getInstance("PKCS12");
        only.load(null, null);
        only.setKeyEntry(alias, key, pw, ks.getCertificateChain(alias));
        return only;
    }
}
