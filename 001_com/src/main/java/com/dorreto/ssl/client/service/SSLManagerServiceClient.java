/*
 * Client-side facade over the remote SSL settings servlet, covering keystores, truststores,
 * certificates, backup and restore, and certificate monitoring. Each public method checks or
 * reshapes its arguments, calls the matching method on a servlet proxy fetched fresh from the
 * frame's client, and turns the JSON, PEM or Base64 reply into model types through JsonUtils, the
 * mappers or X509CertUtil. Most methods share one error path: a ClientException goes to
 * rethrowParsedClientError, which raises an SSLManagerApiClientException built from the server's
 * error body or rethrows the original, and any other exception is wrapped in a RuntimeException
 * naming the operation. The import methods first pack the caller's key material into an in-memory
 * JKS and send its bytes. licenseCheck and the two monitoring flag checks return false instead of
 * throwing.
 */
package com.dorreto.ssl.client.service;

import com.dorreto.ssl.client.exception.SSLManagerApiClientException;
import com.dorreto.ssl.client.service.mapper.CertificateMapper;
import com.dorreto.ssl.client.service.mapper.KeyStoreMapper;
import com.dorreto.ssl.shared.crypto.x509.X509CertUtil;
import com.dorreto.ssl.shared.dto.response.CertificateResponse;
import com.dorreto.ssl.shared.dto.response.ErrorResponse;
import com.dorreto.ssl.shared.dto.response.KeystoreResponse;
import com.dorreto.ssl.shared.interfaces.SSLSettingsServletInterface;
import com.dorreto.ssl.shared.model.CertificateExpirationSnapshot;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.model.CertificateMonitoringConfig;
import com.dorreto.ssl.shared.model.KeyStoreInfo;
import com.dorreto.ssl.shared.utilities.DateUtils;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.EntityException;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.util.ConnectionTestResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SSLManagerServiceClient {

    /**
     * Lazily created shared instance; it is only read or assigned inside getInstance's lock on the
     * class object.
     */
    private static SSLManagerServiceClient instance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards. Because the
     * whole check runs inside the synchronized block, concurrent first calls cannot create two
     * instances.
     */
    public static SSLManagerServiceClient getInstance() {
        synchronized (SSLManagerServiceClient.class) {
            if (instance == null) {
                instance = new SSLManagerServiceClient();
            }

            return instance;
        }
    }

    /**
     * Per-instance logger; since only one instance is normally created, this acts as a single
     * class logger. rethrowParsedClientError and licenseCheck write to it.
     */
    private final Logger logger = LogManager.getLogger(this.getClass());


    /**
     * Reports true only when the servlet's test response type equals SUCCESS. Any other type gives
     * false, and so does any exception, including a NullPointerException from a null response or a
     * null type.
     */
    public boolean licenseCheck() {
        ConnectionTestResponse response;
        try {
            response = getServlet().licenseCheck();
            if (!response.getType().equals(ConnectionTestResponse.Type.SUCCESS)) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            // Only the message is logged, not the stack trace, and the failure is not rethrown.
            logger.error("Unexpected error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Checks the arguments, asks the servlet to create the keystore, and maps the JSON reply
     * through KeystoreResponse into a KeyStoreInfo. The IllegalArgumentExceptions are thrown
     * inside the try, so the generic catch wraps them and callers receive a
     * RuntimeException("Failed to create Keystore") with the IllegalArgumentException as its
     * cause.
     */
    public KeyStoreInfo createKeystore(String name, String type, String password) throws Exception {
        try {

            if (name == null || StringUtils.isBlank(name)) {
                throw new IllegalArgumentException("Missing required field: name");
            }

            if (type == null || StringUtils.isBlank(type)) {
                throw new IllegalArgumentException("Missing required field: type");
            } else {
                // The comparison ignores case, and the type is forwarded exactly as given. For
                // example, "pkcs12" passes this check and reaches the servlet as "pkcs12".
                if ((!type.equalsIgnoreCase("JKS") && !type.equalsIgnoreCase("JCEKS")) && !type.equalsIgnoreCase("PKCS12")) {
                    throw new IllegalArgumentException("Invalid type. Allowed values are: JKS, JCEKS and PKCS12.");
                }
            }

            if (password == null || StringUtils.isBlank(password)) {
                throw new IllegalArgumentException("Missing required field: password");
            }

            // The response is expected to be a JSON string, which is parsed into the transport DTO
            // before mapping.
            String response = getServlet().createKeystore(name, type, password);
            KeystoreResponse ks = JsonUtils.fromJson(response, KeystoreResponse.class);
            return KeyStoreMapper.toModel(ks);

        } catch (ClientException e) {
            // The helper throws on every path, so this return is never reached; it only satisfies
            // the compiler. The helper throws from inside this catch block, so its exception is
            // not caught by the sibling catch (Exception) and reaches the caller without being
            // wrapped.
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to create Keystore", e);
        }
    }

    public List<KeyStoreInfo> getAllKeystores() throws ClientException {
        try {
            // Unlike createKeystore, the JSON list is read straight into KeyStoreInfo, with no
            // response DTO or mapper in between.
            return JsonUtils.fromJsonList(getServlet().getAllKeystores(), KeyStoreInfo.class);
        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get all Keystores", e);
        }
    }

    /**
     * The uid is passed through without checks, so any validation happens on the server.
     */
    public void deleteKeystore(String uid) throws ClientException {
        try {

            getServlet().deleteKeystore(uid);

        } catch (ClientException e) {
            rethrowParsedClientError(e);
        } catch (Exception e) {
            throw new RuntimeException("Failed to delete Keystore", e);
        }

    }

    public List<CertificateInfo> getAllCertificates(String uid) throws ClientException {
        try {

            String response = getServlet().getAllCertificates(uid);
            // The reply is a JSON array that is read as CertificateResponse DTOs and then mapped
            // one by one into CertificateInfo models.
            List<CertificateResponse> list = JsonUtils.fromJsonList(response, CertificateResponse.class);
            return CertificateMapper.toModelList(list);

        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get all certificates", e);
        }
    }

    /**
     * Sends every field of the given CertificateInfo to the servlet, which creates the certificate
     * in the keystore identified by uid. Returns true once the remote call returns without an
     * exception; it has no other false path, because errors are thrown.
     */
    public boolean createCertificate(String uid, CertificateInfo certificateInfo) throws ClientException {
        try {

            String alias = certificateInfo.getAlias();
            String subject = certificateInfo.getSubject();
            String issuer = certificateInfo.getIssuer();
            // Dates are sent as ISO 8601 strings produced by DateUtils, not as Date objects.
            String validDate = DateUtils.toIso8601(certificateInfo.getValidDate());
            String expiredDate = DateUtils.toIso8601(certificateInfo.getExpiredDate());
            String keyAlgorithm = certificateInfo.getKeyAlgorithm();
            String keySize = certificateInfo.getKeySize();
            String signatureAlgorithm = certificateInfo.getSignatureAlgorithm();
            String password = certificateInfo.getPassword();
            // A null SAN array becomes an empty set. LinkedHashSet drops duplicates and keeps the
            // first-seen order, so {"a", "b", "a"} is sent as [a, b].
            Set<String> sanSet = new LinkedHashSet<>(Arrays.asList(Optional.ofNullable(certificateInfo.getSans()).orElse(new String[0])));

            getServlet().createCertificate(uid, alias, subject, issuer, validDate, expiredDate, keyAlgorithm, keySize, signatureAlgorithm, password, sanSet);

            return true;

        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return false;
        } catch (Exception e) {
            throw new RuntimeException("Failed to create Certificate", e);
        }
    }

    public void deleteCertificate(String uid, String alias) throws ClientException {
        try {

            getServlet().deleteCertificate(uid, alias);

        } catch (ClientException e) {
            rethrowParsedClientError(e);
        } catch (Exception e) {
            throw new RuntimeException("Failed to delete Certificate", e);
        }
    }

    /**
     * Packs the private key and its chain into a temporary JKS, uploads that store's bytes, and
     * lets the servlet copy the entry into the keystore uid under alias, protected by password.
     * The reply is mapped into the imported CertificateInfo.
     */
    public CertificateInfo importCertificate(String uid, String alias, PrivateKey privateKey, X509Certificate[] x509Certs, String password) throws ClientException {
        try {

            // The source store settings describe only the temporary upload container. The same
            // values are passed to importFromKeystore, so the servlet can open the stream and find
            // the entry under sourceKeyAlias.
            String sourceType = "JKS", sourceStorePassword = "changeit", sourceKeyAlias = "alias", sourceKeyPassword = "changeit";

            KeyStore ks = KeyStore.getInstance(sourceType);
            // Loading with a null stream initialises an empty keystore, which setKeyEntry requires
            // before entries can be added.
            ks.load(null, sourceStorePassword.toCharArray());
            // The chain is stored together with the key. KeyStore rejects a mismatched or missing
            // chain for a private key, and that failure surfaces as the wrapped RuntimeException.
            ks.setKeyEntry(sourceKeyAlias, privateKey, sourceKeyPassword.toCharArray(), x509Certs);

            // Save to InputStream
            byte[] sourceBytes;
            // The store is serialised to memory in full first, so the input stream below has a
            // fixed, complete byte array to read from.
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                ks.store(baos, sourceStorePassword.toCharArray());
                sourceBytes = baos.toByteArray();
            }
            // try-with-resources closes the stream after the servlet call, whether it returns or
            // throws.
            try (InputStream sourceKeystoreFile = new ByteArrayInputStream(sourceBytes)) {
                String response = getServlet().importFromKeystore(uid, alias, password, sourceKeystoreFile, sourceType, sourceStorePassword, sourceKeyAlias, sourceKeyPassword);
                CertificateResponse cert = JsonUtils.fromJson(response, CertificateResponse.class);
                return CertificateMapper.toModel(cert);
            }


        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to import Certificate", e);
        }
    }

    /**
     * Fetches the chain as PEM text and parses it into certificates. A null PEM, a parse failure,
     * or zero certificates all end as RuntimeException("Failed to get certificate chain").
     */
    public X509Certificate[] getCertificateChain(String uid, String alias) throws ClientException {
        try {

            String pem = getServlet().exportCertificateChain(uid, alias);
            // The PEM text is converted to UTF-8 bytes because the parser takes a byte array.
            X509Certificate[] certs = X509CertUtil.loadCertificates(pem.getBytes(StandardCharsets.UTF_8));
            if (certs == null || certs.length == 0) {
                throw new Exception("No certificates found in the PEM file.");
            }
            return certs;

        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get certificate chain", e);
        }

    }

    /**
     * Returns the raw PEM text from the servlet, without the parsing that getCertificateChain
     * does.
     */
    public String exportCertificateChain(String uid, String alias) throws ClientException {
        try {
            return getServlet().exportCertificateChain(uid, alias);
        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to export certificate chain", e);
        }
    }

    /**
     * The servlet returns the exported store as a Base64 string, which is decoded here into raw
     * bytes. For example, "AQID" decodes to the three bytes 1, 2, 3.
     */
    public byte[] exportCertificateWithPrivateKey(String uid, String alias, String keystorePassword, String format) throws ClientException {
        try {

            String base64 = getServlet().exportCertificateWithPrivateKey(uid, alias, keystorePassword, format);

            // A null or empty reply gives an empty array instead of an error, so callers must
            // treat a zero length as nothing to export.
            if (base64 == null || base64.isEmpty()) {
                return new byte[0]; // fallback for servlet response
            }

            // Malformed Base64 makes the decoder throw an IllegalArgumentException, which is
            // wrapped as a RuntimeException.
            return Base64.getDecoder().decode(base64);

        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to export certificate chain as keystore", e);
        }
    }

    /**
     * Forwards the keystore password and the requested format, and returns the servlet's string
     * reply as it is.
     */
    public String exportPrivateKey(String uid, String alias, String keystorePassword, String format) throws ClientException {
        try {
            return getServlet().exportPrivateKey(uid, alias, keystorePassword, format);
        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to export private key with keystore password", e);
        }
    }

    /**
     * Returns the servlet's string reply for the public key of the entry under alias, without any
     * conversion.
     */
    public String exportPublicKey(String uid, String alias) throws ClientException {
        try {
            return getServlet().exportPublicKey(uid, alias);
        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to export public key", e);
        }
    }

    /**
     * Uses the same validation and mapping as createKeystore but calls the truststore endpoint.
     * Invalid arguments also reach the caller wrapped in RuntimeException("Failed to create
     * Truststore").
     */
    public KeyStoreInfo createTruststore(String name, String type, String password) throws Exception {
        try {

            if (name == null || StringUtils.isBlank(name)) {
                throw new IllegalArgumentException("Missing required field: name");
            }

            if (type == null || StringUtils.isBlank(type)) {
                throw new IllegalArgumentException("Missing required field: type");
            } else {
                if ((!type.equalsIgnoreCase("JKS") && !type.equalsIgnoreCase("JCEKS")) && !type.equalsIgnoreCase("PKCS12")) {
                    throw new IllegalArgumentException("Invalid type. Allowed values are: JKS, JCEKS and PKCS12.");
                }
            }

            if (password == null || StringUtils.isBlank(password)) {
                throw new IllegalArgumentException("Missing required field: password");
            }


            String response = getServlet().createTruststore(name, type, password);
            KeystoreResponse ks = JsonUtils.fromJson(response, KeystoreResponse.class);
            return KeyStoreMapper.toModel(ks);

        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to create Truststore", e);
        }
    }

    /**
     * Like getAllKeystores, the JSON list is read straight into KeyStoreInfo, with no mapper.
     */
    public List<KeyStoreInfo> getAllTruststores() throws ClientException {
        try {

            String response = getServlet().getAllTruststores();
            return JsonUtils.fromJsonList(response, KeyStoreInfo.class);

        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get all Truststore", e);
        }
    }

    public void deleteTruststore(String uid) throws ClientException {
        try {

            getServlet().deleteTruststore(uid);

        } catch (ClientException e) {
            rethrowParsedClientError(e);
        } catch (Exception e) {
            throw new RuntimeException("Failed to delete Truststore", e);
        }

    }

    /**
     * Same DTO-to-model path as getAllCertificates, but it reads the trusted entries of a
     * truststore.
     */
    public List<CertificateInfo> getAllTrustedCertificates(String uid) throws ClientException {
        try {

            String response = getServlet().getAllTrustedCertificates(uid);
            List<CertificateResponse> list = JsonUtils.fromJsonList(response, CertificateResponse.class);
            return CertificateMapper.toModelList(list);

        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get all trusted Certificates", e);
        }
    }

    /**
     * Parses the PEM for the trusted entry and returns only its first certificate.
     */
    public X509Certificate getTrustedCertificate(String uid, String alias) throws ClientException {
        try {

            String pem = getServlet().getTrustedCertificatePem(uid, alias);
            X509Certificate[] certs = X509CertUtil.loadCertificates(pem.getBytes(StandardCharsets.UTF_8));
            if (certs == null || certs.length == 0) {
                throw new Exception("No certificates found in the PEM file.");
            }
            // If the PEM holds several certificates, all but the first are ignored.
            return certs[0];

        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get trusted certificate", e);
        }
    }


    /**
     * Raw PEM variant of getTrustedCertificate, with no parsing or empty check.
     */
    public String getTrustedCertificatePem(String uid, String alias) throws ClientException {
        try {
            return getServlet().getTrustedCertificatePem(uid, alias);
        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get trusted certificate PEM", e);
        }
    }


    /**
     * The servlet removes the entry under alias from the truststore identified by uid; the reply
     * is ignored.
     */
    public void deleteTrustedCertificate(String uid, String alias) throws ClientException {
        try {

            getServlet().deleteTrustedCertificate(uid, alias);

        } catch (ClientException e) {
            rethrowParsedClientError(e);
        } catch (Exception e) {
            throw new RuntimeException("Failed to delete trusted certificate", e);
        }

    }

    /**
     * Same temporary-JKS upload as importCertificate, but the store holds a single trusted
     * certificate entry and no private key. No key password is sent.
     */
    public CertificateInfo importCertificateToTruststore(String uid, String alias, X509Certificate x509Cert) throws ClientException {
        try {

            String sourceType = "JKS", sourceStorePassword = "changeit", sourceKeyAlias = "alias";

            KeyStore ks = KeyStore.getInstance(sourceType);
            ks.load(null, sourceStorePassword.toCharArray());
            // A certificate entry needs no key password, which is why only the store password
            // travels with the stream.
            ks.setCertificateEntry(sourceKeyAlias, x509Cert);

            // Save to InputStream
            byte[] sourceBytes;
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                ks.store(baos, sourceStorePassword.toCharArray());
                sourceBytes = baos.toByteArray();
            }
            try (InputStream sourceKeystoreFile = new ByteArrayInputStream(sourceBytes)) {

                String response = getServlet().importFromTruststore(uid, alias, sourceKeystoreFile, sourceType, sourceStorePassword, sourceKeyAlias);

                CertificateResponse cert = JsonUtils.fromJson(response, CertificateResponse.class);
                return CertificateMapper.toModel(cert);

            }

        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to import Certificate to Truststore", e);
        }
    }

    /**
     * Returns the Properties object produced by the servlet call, with no conversion.
     */
    public Properties backupCertificateManager() throws ClientException {
        try {

            return getServlet().backupCertificateManager();

        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to backup Certificate Manager", e);
        }
    }

    /**
     * The Properties are handed to the servlet as given; this method does not check their
     * contents.
     */
    public void restoreCertificateManager(Properties properties) throws ClientException {
        try {
            getServlet().restoreCertificateManager(properties);
        } catch (ClientException e) {
            rethrowParsedClientError(e);
        } catch (Exception e) {
            throw new RuntimeException("Failed to restore Certificate Manager", e);
        }
    }

    /**
     * Returns the configuration as a raw JSON string. The two flag methods below parse it
     * themselves.
     */
    public String getCertificateMonitoringConfig() throws ClientException {
        try {
            return getServlet().getCertificateMonitoringConfig();
        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get certificate monitoring config", e);
        }
    }

    /**
     * Reports whether event logging is enabled. A missing config, an unparseable reply, or any
     * error gives false.
     */
    public boolean isCertificateMonitoringEventLogEnabled() {
        try {
            // This goes through the public wrapper, so a server error is first logged by
            // rethrowParsedClientError and then swallowed by the catch below.
            String json = getCertificateMonitoringConfig();
            CertificateMonitoringConfig config = JsonUtils.fromJson(json, CertificateMonitoringConfig.class);
            return config != null && config.isEventLogEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when the config exists, its notification methods list is non-null, and that list
     * contains DASHBOARD. Any failure gives false.
     */
    public boolean isCertificateMonitoringDashboardEnabled() {
        try {
            String json = getCertificateMonitoringConfig();
            CertificateMonitoringConfig config = JsonUtils.fromJson(json, CertificateMonitoringConfig.class);
            return config != null && config.getNotificationMethods() != null && config.getNotificationMethods().contains(CertificateMonitoringConfig.NotificationMethod.DASHBOARD);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The JSON is forwarded without local parsing, so a malformed config is only rejected if the
     * server rejects it.
     */
    public void setCertificateMonitoringConfig(String configJson) throws ClientException {
        try {
            getServlet().setCertificateMonitoringConfig(configJson);
        } catch (ClientException e) {
            rethrowParsedClientError(e);
        } catch (Exception e) {
            throw new RuntimeException("Failed to save certificate monitoring config", e);
        }
    }

    /**
     * Starts a check on the server and reads the JSON reply as a list of expiration snapshots.
     */
    public List<CertificateExpirationSnapshot> performCertificateCheck() throws ClientException {
        try {
            String response = getServlet().performCertificateCheck();
            return JsonUtils.fromJsonList(response, CertificateExpirationSnapshot.class);
        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to perform certificate check", e);
        }
    }

    /**
     * Returns the servlet's alert string without parsing it.
     */
    public String getCertificateAlerts() throws ClientException {
        try {
            return getServlet().getCertificateAlerts();
        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get certificate alerts", e);
        }
    }

    /**
     * Returns the servlet's snapshots as a string; unlike performCertificateCheck, it is not
     * parsed into models.
     */
    public String getAllSnapshots() throws ClientException {
        try {
            return getServlet().getAllSnapshots();
        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get all snapshots", e);
        }
    }

    /**
     * The servlet sends the time as text holding epoch milliseconds. It returns null when no scan
     * time is available.
     */
    public Date getLastScanTime() throws ClientException {
        try {
            String val = getServlet().getLastScanTime();
            // Both a Java null and the literal text "null" mean that no scan has run yet.
            if (val == null || "null".equals(val)) {
                return null;
            }
            // The value is read as milliseconds since the epoch, so "1000" becomes one second
            // after the epoch. Non-numeric text raises a NumberFormatException, which is wrapped
            // as a RuntimeException.
            return new Date(Long.parseLong(val));
        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get last scan time", e);
        }
    }

    /**
     * Recipients are passed as a JSON string, and the servlet's string result is returned
     * unchanged.
     */
    public String sendTestEmail(String recipientsJson) throws ClientException {
        try {
            return getServlet().sendTestEmail(recipientsJson);
        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to send test email", e);
        }
    }


    /**
     * The servlet proxy is resolved on every call from the running frame's client. It therefore
     * needs PlatformUI.SOLVELIX_FRAME to be set up. Because each call site is inside its try, a
     * failure here surfaces as that operation's RuntimeException.
     */
    private SSLSettingsServletInterface getServlet() {
        Client client = PlatformUI.SOLVELIX_FRAME.solvelixClient;
        return client.getServlet(SSLSettingsServletInterface.class);
    }

    /**
     * Default form used by every public method; it always logs the parsed or unparseable error.
     */
    private void rethrowParsedClientError(ClientException e) throws ClientException {
        rethrowParsedClientError(e, true);
    }

    /**
     * Never returns normally. If the cause is an EntityException, the entity is read as the
     * server's JSON error body and wrapped in an SSLManagerApiClientException with the original
     * exception as cause; otherwise the original ClientException is rethrown unchanged.
     */
    private void rethrowParsedClientError(ClientException e, boolean logError) throws ClientException {
        Throwable cause = e.getCause();
        if (cause instanceof EntityException) {
            // The entity is cast to String, so the server's error body is expected as text.
            String rawEntity = (String) ((EntityException) cause).getEntity();
            ErrorResponse error;
            // Serialising the error for the log happens inside the same try, so a failure there
            // also leads to the fallback error.
            try {
                error = JsonUtils.fromJson(rawEntity, ErrorResponse.class);
                if (logError) {
                    logger.error("Parsed API error: {}", JsonUtils.toJson(error));
                }
            } catch (Exception parseError) {
                if (logError) {
                    logger.error("Failed to parse server error response: {}", rawEntity, parseError);
                }
                // Fallback error so callers still get an SSLManagerApiClientException with a fixed
                // code when the body is not valid ErrorResponse JSON.
                error = new ErrorResponse("UNPARSEABLE_RESPONSE", "Failed to parse server error");
            }
            throw new SSLManagerApiClientException(error, e);
        }
        // Client failures with no entity, such as those whose cause is not an EntityException,
        // keep their original type.
        throw e;
    }


}
