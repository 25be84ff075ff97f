/*
 * Exposes keystore, truststore, certificate and certificate-monitoring operations as servlet API
 * methods. Most are thin wrappers that check request arguments and then delegate to the
 * SSLManagerService singleton or the CertificateMonitoringController singleton, returning JSON
 * strings built by JsonUtils from response objects. Failures are mostly turned into
 * SSLManagerApiException values that carry an HTTP status, a short code and a message: argument
 * errors (IllegalArgumentException) become 400 INVALID_REQUEST, failed lookups 404, duplicates
 * 409, and anything else 500 SERVER_ERROR with the cause's message appended. Keystore and
 * truststore variants of create, list, get, delete and certificate reads share private helpers
 * that switch on the StoreType enum. The two connection-test methods work differently: they load a
 * keystore through SSLSettingsController and report every outcome as a ConnectionTestResponse
 * instead of throwing.
 */
package com.dorreto.ssl.server.servlet;

import com.dorreto.ssl.server.controller.CertificateMonitoringController;
import com.dorreto.ssl.server.controller.SSLSettingsController;
import com.dorreto.ssl.server.exception.CertificateNotFoundException;
import com.dorreto.ssl.server.exception.DuplicateCertificateAliasException;
import com.dorreto.ssl.server.exception.DuplicateKeystoreUidException;
import com.dorreto.ssl.server.exception.InvalidKeystorePasswordException;
import com.dorreto.ssl.server.exception.KeystoreNotFoundException;
import com.dorreto.ssl.server.exception.MonitoringDisabledException;
import com.dorreto.ssl.server.exception.SSLManagerApiException;
import com.dorreto.ssl.server.license.LicenseCheck;
import com.dorreto.ssl.server.service.SSLManagerService;
import com.dorreto.ssl.server.service.alert.CertAlertPageService;
import com.dorreto.ssl.server.service.alert.CertificateEmailService;
import com.dorreto.ssl.shared.dto.response.CertificateResponse;
import com.dorreto.ssl.shared.dto.response.KeystoreResponse;
import com.dorreto.ssl.shared.interfaces.SSLSettingsServletInterface;
import com.dorreto.ssl.shared.model.CertificateExpirationSnapshot;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.model.CertificateMonitoringConfig;
import com.dorreto.ssl.shared.model.KeyStoreInfo;
import com.dorreto.ssl.shared.utilities.DateUtils;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.kaurpalang.solvelix.annotationsplugin.annotation.SolvelixApiProvider;
import com.kaurpalang.solvelix.annotationsplugin.type.ApiProviderType;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.server.api.DontCheckAuthorized;
import com.solvelix.connect.server.api.SolvelixServlet;
import com.solvelix.connect.util.ConnectionTestResponse;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SolvelixApiProvider(type = ApiProviderType.SERVER_CLASS)
public class SSLSettingsServlet extends SolvelixServlet implements SSLSettingsServletInterface {

    /**
     * Selects, inside the shared helpers, whether the keystore or the truststore service method
     * runs. It also supplies the store word in error text: name() appears unchanged in some
     * not-found messages ("TRUSTSTORE not found with UID: t1") and lowercased in others ("Failed
     * to create truststore: ...").
     */
    private enum StoreType {
        KEYSTORE, TRUSTSTORE
    }

    private static Logger logger = LogManager.getLogger(SSLSettingsServlet.class);

    public SSLSettingsServlet(@Context HttpServletRequest request, @Context SecurityContext sc) {
        // The base class gets the display name and a flag that is false only when the request URI
        // ends with "/alert-page", and true for every other path. For example, ".../alert-page"
        // yields false and ".../alert-page/x" yields true. The URI is read while the super
        // arguments are evaluated, so the request must be non-null.
        super(request, sc, "SSL Settings", !request.getRequestURI().endsWith("/alert-page"));
    }

    @Override
    public ConnectionTestResponse licenseCheck() {
        LicenseCheck licenseCheck = new LicenseCheck();
        try {
            // A fresh LicenseCheck runs on each call. Only a true result gives SUCCESS. A false
            // result and an exception thrown by execute both give the same FAILURE text, so the
            // caller cannot tell a rejected license from an error during the check.
            if (licenseCheck.execute("SSL Settings")) {
                return new ConnectionTestResponse(ConnectionTestResponse.Type.SUCCESS, "Validated License");
            } else {
                return new ConnectionTestResponse(ConnectionTestResponse.Type.FAILURE, "Failed license check");
            }
        } catch (Exception e) {
            return new ConnectionTestResponse(ConnectionTestResponse.Type.FAILURE, "Failed license check");
        }
    }

    @Override
    public ConnectionTestResponse testKeystore(String keystorePath, String keyStorePassword, String certAlias, String certPassword, String keystoreType, boolean isTruststore) {
        SSLSettingsController sslSettingsController = SSLSettingsController.getInstance();
        try {
            KeyStore keyStore;
            try {
                // A load failure is reported at once as e.toString(), which is the exception class
                // name plus its message. It does not get the "Failed to read certificate" prefix
                // that the outer catch adds.
                keyStore = sslSettingsController.getKeyStoreFromManual(keystorePath, keyStorePassword, keystoreType);
            } catch (Exception e) {
                return new ConnectionTestResponse(ConnectionTestResponse.Type.FAILURE, e.toString());

            }
            // A truststore only has to load. Alias and entry password are ignored, so even an
            // empty alias yields SUCCESS here.
            if (isTruststore) {
                return new ConnectionTestResponse(ConnectionTestResponse.Type.SUCCESS, "Successfully connected to Truststore." + System.lineSeparator());
            } else {
                if (StringUtils.isEmpty(certAlias)) {
                    Enumeration aliases = keyStore.aliases();
                    // A keystore with a null or empty alias is reported as FAILURE even though it
                    // loaded. The message lists each alias the store enumerates, one per line, so
                    // the user can choose one and retry.
                    StringBuilder respString = new StringBuilder("Successfully connected to Keystore but no certificate alias was provided. Keystore contains the following aliases: " + System.lineSeparator());
                    while (aliases.hasMoreElements()) {
                        respString.append(aliases.nextElement()).append(System.lineSeparator());
                    }
                    return new ConnectionTestResponse(ConnectionTestResponse.Type.FAILURE, respString.toString());
                } else {
                    // With an entry password, KeyStore.getKey decides the result. It returns null
                    // when the alias is absent or names a non-key entry, which gives "Unable to
                    // read certificate" rather than the missing-alias message. A wrong password
                    // makes it throw UnrecoverableKeyException, which the outer catch reports as
                    // FAILURE with the error text.
                    if (!StringUtils.isEmpty(certPassword)) {
                        Key key = keyStore.getKey(certAlias, certPassword.toCharArray());
                        if (key != null) {
                            return new ConnectionTestResponse(ConnectionTestResponse.Type.SUCCESS, "Successfully connected to Keystore and access certificate." + System.lineSeparator());
                        } else {
                            return new ConnectionTestResponse(ConnectionTestResponse.Type.FAILURE, "Unable to read certificate");
                        }
                    }
                    // Without an entry password, only the presence of a certificate under the
                    // alias is checked. A null result falls out of every branch to the final
                    // "alias is not in the keystore" response.
                    Certificate cert = keyStore.getCertificate(certAlias);
                    if (cert != null) {
                        return new ConnectionTestResponse(ConnectionTestResponse.Type.SUCCESS, "Successfully located the certificate in the keystore." + System.lineSeparator());

                    }
                }
            }
        } catch (Exception e) {
            // Exceptions from alias enumeration, getKey or getCertificate end up here, after the
            // store has already loaded, and are still returned as FAILURE values, not thrown.
            return new ConnectionTestResponse(ConnectionTestResponse.Type.FAILURE, "Failed to read certificate from keystore. Error: " + e.toString());

        }
        // Reached only on the keystore path with a non-empty alias, no entry password, and a null
        // result from getCertificate. Every other path returns earlier.
        return new ConnectionTestResponse(ConnectionTestResponse.Type.FAILURE, "The alias " + certAlias + " is not in the keystore.");
    }

    @Override
    public ConnectionTestResponse validateKeystore(Properties properties, boolean isTruststore) throws ClientException {
        // A missing property defaults to an empty string, never null. So a Properties without
        // certAlias takes the alias-listing branch of testKeystore, and one without certPassword
        // takes the certificate-presence check instead of the key check.
        String keystorePath = properties.getProperty("keystorePath", "");
        String keyStorePassword = properties.getProperty("keyStorePassword", "");
        String keystoreType = properties.getProperty("keystoreType", "");
        String certAlias = properties.getProperty("certAlias", "");
        String certPassword = properties.getProperty("certPassword", "");
        return testKeystore(keystorePath, keyStorePassword, certAlias, certPassword, keystoreType, isTruststore);
    }

    private SSLManagerService getManagerService() {
        // Looked up on every call instead of being cached in a field. Each request therefore uses
        // the instance getInstance returns at that moment.
        return SSLManagerService.getInstance();
    }

    // === Keystore Methods ===
    @Override
    public String createKeystore(String name, String type, String password) throws ClientException {
        // Keystore create, list, get and delete pass straight to the helpers with KEYSTORE. The
        // truststore methods further down call the same helpers with TRUSTSTORE, so validation and
        // error mapping are identical for both kinds.
        return createStore(name, type, password, StoreType.KEYSTORE);
    }

    @Override
    public String getAllKeystores() throws ClientException {
        return getAllStores(StoreType.KEYSTORE);
    }

    @Override
    public String getKeystoreByUid(String uid) throws ClientException {
        return getStoreByUid(uid, StoreType.KEYSTORE);
    }

    @Override
    public void deleteKeystore(String uid) throws ClientException {
        deleteStore(uid, StoreType.KEYSTORE);
    }

    @Override
    public String createCertificate(
            String uid,
            String alias,
            String subject,
            String issuer,
            String validDateStr,
            String expiredDateStr,
            String keyAlgorithm,
            String keySize,
            String signatureAlgorithm,
            String password,
            Set<String> sanSet
    ) {
        // Every argument failure below is thrown as IllegalArgumentException and reported as 400
        // INVALID_REQUEST with its message. Checks run top to bottom, the first failing one
        // supplies the message, and the service is called only after all of them pass.
        try {
            // Validate and parse alias
            if (alias == null || alias.trim().isEmpty()) {
                throw new IllegalArgumentException("Alias is required.");
            }
            // The alias must already be lowercase; it is rejected, not converted. So "web" passes
            // and "Web" fails. Surrounding spaces are not removed: " web" passes the blank check
            // and is used as given.
            if (!alias.equals(alias.toLowerCase())) {
                throw new IllegalArgumentException("Alias must be in lowercase.");
            }

            // Validate subject
            if (subject == null || subject.trim().isEmpty()) {
                throw new IllegalArgumentException("Subject is required.");
            }
            // String.matches has to cover the whole value, so the outer .* let CN appear anywhere,
            // but at least one non-comma character must follow "=". "CN=app,O=Org" passes, "O=Org"
            // fails, and "CN=,O=Org" fails because a comma comes right after the equals sign.
            if (!subject.matches(".*CN\\s*=\\s*[^,]+.*")) {
                throw new IllegalArgumentException("Subject must include a Common Name (CN).");
            }

            // Validate issuer
            if (issuer == null || issuer.trim().isEmpty()) {
                throw new IllegalArgumentException("Issuer is required.");
            }
            // The issuer follows the same CN rule as the subject. Nothing compares the two, so a
            // self-issued value equal to the subject is accepted.
            if (!issuer.matches(".*CN\\s*=\\s*[^,]+.*")) {
                throw new IllegalArgumentException("Issuer must include a Common Name (CN).");
            }

            // Validate dates
            Date validDate = DateUtils.fromIso8601(validDateStr);
            // A null result from the parser for either string is treated as a missing date, with
            // separate messages for the valid-from and the expiry value.
            Date expiredDate = DateUtils.fromIso8601(expiredDateStr);

            if (validDate == null) {
                throw new IllegalArgumentException("Valid date is required.");
            }
            if (expiredDate == null) {
                throw new IllegalArgumentException("Expired date is required.");
            }
            // Date.before is strict, so an expiry equal to the valid-from instant is accepted.
            // Only an expiry strictly earlier is rejected.
            if (expiredDate.before(validDate)) {
                throw new IllegalArgumentException("Expired date must be after valid date.");
            }

            // Validate key algorithm
            if (keyAlgorithm == null || keyAlgorithm.trim().isEmpty()) {
                throw new IllegalArgumentException("Key algorithm is required.");
            }
            // The comparison is exact and case-sensitive: "RSA" passes, while "rsa" is rejected
            // with the RSA-only message.
            if (!"RSA".equals(keyAlgorithm)) {
                throw new IllegalArgumentException("Only RSA is supported as key algorithm.");
            }

            // Validate key size
            if (keySize == null || keySize.trim().isEmpty()) {
                throw new IllegalArgumentException("Key size is required.");
            }
            // The range error inside this try is a plain IllegalArgumentException, not a
            // NumberFormatException, so this local catch skips it and it reaches the outer handler
            // with its own text. For example, "2048" passes, "512" gives the list of allowed
            // sizes, and "2k" or " 2048" fails parsing and gives "must be a valid number". The
            // parsed int is discarded; the original string goes into CertificateInfo.
            try {
                int size = Integer.parseInt(keySize);
                if (size != 1024 && size != 2048 && size != 3072 && size != 4096) {
                    throw new IllegalArgumentException("Key size must be one of: 1024, 2048, 3072, or 4096 bits.");
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Key size must be a valid number.");
            }

            // Validate signature algorithm
            List<String> allowedAlgorithms = Arrays.asList(
                    "SHA1withRSA",
                    "SHA224withRSA",
                    "SHA256withRSA",
                    "SHA384withRSA",
                    "SHA512withRSA"
            );

            if (signatureAlgorithm == null || signatureAlgorithm.trim().isEmpty()) {
                throw new IllegalArgumentException("Signature algorithm is required.");
            }

            // Membership is exact string equality against the five listed names, so
            // "sha256withrsa" or "SHA256WithRSA" is rejected.
            if (!allowedAlgorithms.contains(signatureAlgorithm)) {
                throw new IllegalArgumentException("Signature algorithm must be one of: SHA1withRSA, SHA224withRSA, SHA256withRSA, SHA384withRSA, SHA512withRSA.");
            }

            // Validate password
            if (password == null || password.trim().isEmpty()) {
                // Only blankness is tested. The password is passed on exactly as given, including
                // any surrounding spaces.
                throw new IllegalArgumentException("Password is required.");
            }

            // Handle split if user entered a single comma-separated string
            if (sanSet != null && sanSet.size() == 1) {
                // A single SAN entry that contains a comma is treated as a comma-separated list
                // typed into one field. For example, {"x, y,,z"} becomes the ordered set x, y, z:
                // each part is trimmed, empty parts are dropped, and the LinkedHashSet keeps input
                // order while removing repeats. Sets with two or more entries pass through
                // untouched, even if an entry contains a comma.
                String only = sanSet.iterator().next();
                if (only.contains(",")) {
                    sanSet = Arrays.stream(only.split(","))
                            .map(String::trim)
                            .filter(s -> !s.isEmpty())
                            .collect(Collectors.toCollection(LinkedHashSet::new));
                }
            }

            // A null set and an empty set both become a zero-length array, so CertificateInfo
            // always receives a non-null array.
            String[] sans = sanSet != null && !sanSet.isEmpty()
                    ? sanSet.toArray(new String[0])
                    : new String[0];

            // Build certificate info
            CertificateInfo certificateInfo = new CertificateInfo(
                    alias,
                    subject,
                    issuer,
                    validDate,
                    expiredDate,
                    keyAlgorithm,
                    keySize,
                    signatureAlgorithm,
                    password,
                    sans
            );

            // The service returns the info of the stored certificate. It is wrapped in
            // CertificateResponse before serialization, so the client sees that shape, not
            // CertificateInfo.
            CertificateInfo response = getManagerService().createCertificate(uid, certificateInfo);
            return JsonUtils.toJson(new CertificateResponse(response));
        } catch (KeystoreNotFoundException e) {
            // The 404 text is built from the request's uid, not from the exception's own message.
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    "Keystore not found with UID: " + uid
            );
        } catch (DuplicateCertificateAliasException e) {
            // For a duplicate alias, the service's message is kept and the status is 409 CONFLICT.
            throw new SSLManagerApiException(Response.Status.CONFLICT, "DUPLICATE_ALIAS", e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new SSLManagerApiException(Response.Status.BAD_REQUEST, "INVALID_REQUEST", e.getMessage());
        } catch (Exception e) {
            // Any other failure, including runtime exceptions from the service, becomes 500 with
            // the cause's message appended after the fixed prefix.
            throw new SSLManagerApiException(Response.Status.INTERNAL_SERVER_ERROR, "SERVER_ERROR", "Failed to create certificate: " + e.getMessage());
        }
    }

    @Override
    public void deleteCertificate(String uid, String alias) {
        try {
            // Nothing is returned; success means no exception. A missing keystore and a missing
            // alias are both 404 but carry different codes, so a client can tell which lookup
            // failed.
            getManagerService().deleteCertificate(uid, alias);
        } catch (KeystoreNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    "Keystore not found with UID: " + uid
            );
        } catch (CertificateNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "CERTIFICATE_NOT_FOUND",
                    "Certificate not found with alias: " + alias
            );
        } catch (Exception e) {
            throw new SSLManagerApiException(Response.Status.INTERNAL_SERVER_ERROR, "SERVER_ERROR", "Failed to delete certificate: " + e.getMessage());
        }
    }

    @Override
    public String importCertificate(
            String uid,
            String alias,
            String password,
            InputStream privateKeyStream,
            InputStream certificateChainStream
    ) {
        try {
            // Validate alias
            if (alias == null || alias.trim().isEmpty()) {
                throw new IllegalArgumentException("Alias is required.");
            }
            // Only alias and password are checked here. The key and chain bytes are not inspected
            // before the service call, so malformed material surfaces as whatever the service
            // throws, usually mapped to 500.
            if (!alias.equals(alias.toLowerCase())) {
                throw new IllegalArgumentException("Alias must be in lowercase.");
            }

            // Validate password
            if (password == null || password.trim().isEmpty()) {
                throw new IllegalArgumentException("Destination entry password is required and must be non-empty."
                );
            }
            // Both streams are read fully into memory only after the argument checks pass, so a
            // rejected request leaves them unread.
            byte[] privateKeyBytes = IOUtils.toByteArray(privateKeyStream);
            byte[] certificateChainBytes = IOUtils.toByteArray(certificateChainStream);
            CertificateInfo response = getManagerService().importCertificate(uid, alias, privateKeyBytes, certificateChainBytes, password);

            return JsonUtils.toJson(new CertificateResponse(response));
        } catch (KeystoreNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    "Keystore not found with UID: " + uid
            );
        } catch (DuplicateCertificateAliasException e) {
            throw new SSLManagerApiException(Response.Status.CONFLICT, "DUPLICATE_ALIAS", e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new SSLManagerApiException(Response.Status.BAD_REQUEST, "INVALID_REQUEST", e.getMessage());
        } catch (Exception e) {
            throw new SSLManagerApiException(Response.Status.INTERNAL_SERVER_ERROR, "SERVER_ERROR", "Failed to import certificate: " + e.getMessage());
        }
    }

    @Override
    public String importFromKeystore(
            String uid,
            String alias,
            String password,
            InputStream sourceKeystoreFile,
            String sourceType,
            String sourceStorePassword,
            String sourceKeyAlias,
            String sourceKeyPassword
    ) {
        try {
            // ----- Validate destination alias -----
            if (alias == null || alias.trim().isEmpty()) {
                throw new IllegalArgumentException("Alias is required.");
            }
            if (!alias.equals(alias.toLowerCase())) {
                throw new IllegalArgumentException("Alias must be in lowercase.");
            }

            // ----- Validate destination password -----
            if (password == null || password.trim().isEmpty()) {
                throw new IllegalArgumentException("Destination entry password is required and must be non-empty.");
            }

            // ----- Validate required params -----
            if (sourceKeystoreFile == null) {
                // Neither the source store password nor the source key password is checked here.
                // Both reach the service as given, possibly null or empty.
                throw new IllegalArgumentException("Source keystore file is required.");
            }
            if (sourceType == null || sourceType.trim().isEmpty()) {
                throw new IllegalArgumentException("Source keystore type is required (JKS, JCEKS, PKCS12).");
            }

            // The type is trimmed and uppercased only for this check; the service receives the
            // original sourceType string. For example, " pkcs12" is accepted here and forwarded as
            // " pkcs12".
            String sourceTypeCanonical = sourceType.trim().toUpperCase();
            switch (sourceTypeCanonical) {
                case "JKS":
                case "JCEKS":
                case "PKCS12":
                    // supported
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Unsupported source keystore type: " + sourceType + ". Allowed: JKS, JCEKS, PKCS12."
                    );
            }

            if (sourceKeyAlias == null || sourceKeyAlias.trim().isEmpty()) {
                throw new IllegalArgumentException("Source key alias is required.");
            }

            // ----- Call service -----
            CertificateInfo response = getManagerService().importFromKeystore(
                    uid,
                    alias,
                    password,
                    sourceKeystoreFile,
                    sourceType,
                    sourceStorePassword,
                    sourceKeyAlias,
                    sourceKeyPassword
            );

            return JsonUtils.toJson(new CertificateResponse(response));
        } catch (KeystoreNotFoundException e) {
            // The catches follow the same mapping as createCertificate, so the import endpoints
            // report a missing keystore, a duplicate alias and bad arguments with the same codes.
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    "Keystore not found with UID: " + uid
            );
        } catch (DuplicateCertificateAliasException e) {
            throw new SSLManagerApiException(
                    Response.Status.CONFLICT,
                    "DUPLICATE_ALIAS",
                    e.getMessage()
            );
        } catch (IllegalArgumentException e) {
            throw new SSLManagerApiException(
                    Response.Status.BAD_REQUEST,
                    "INVALID_REQUEST",
                    e.getMessage()
            );
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to import from keystore: " + e.getMessage()
            );
        }
    }


    @Override
    public String getAllCertificates(String uid) throws ClientException {
        // Keystore certificate reads share helpers with the truststore reads below. Only the
        // service method called and the store word in error messages differ.
        return getCertificates(uid, StoreType.KEYSTORE);
    }

    @Override
    public String getCertificate(String uid, String alias) throws ClientException {
        return getCertificate(uid, alias, StoreType.KEYSTORE);
    }

    @Override
    public String exportCertificateChain(String uid, String alias) throws ClientException {
        try {
            // The chain string from the service is returned unchanged, without the JSON wrapping
            // used by the certificate reads.
            return getManagerService().exportCertificateChain(uid, alias);
        } catch (KeystoreNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    "keystore not found with UID: " + uid
            );
        } catch (CertificateNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "CERTIFICATE_NOT_FOUND",
                    "Certificate not found with alias: " + alias
            );
        } catch (SSLManagerApiException e) {
            // An SSLManagerApiException raised inside the service is rethrown as is. Its own
            // status and code then reach the client instead of being folded into the generic 500
            // below.
            throw e;
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to export certificate chain: " + e.getMessage()
            );
        }
    }

    @Override
    public String exportCertificateWithPrivateKey(String uid, String alias, String keystorePassword, String format) {
        try {
            byte[] bytes = getManagerService().exportCertificateWithPrivateKey(uid, alias, keystorePassword, format);
            // The service returns raw bytes in the requested format. Base64 turns them into text
            // to fit the String return type; an empty array becomes an empty string.
            return Base64.getEncoder().encodeToString(bytes);
        } catch (KeystoreNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    "keystore not found with UID: " + uid
            );
        } catch (CertificateNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "CERTIFICATE_NOT_FOUND",
                    "Certificate not found with alias: " + alias
            );
        } catch (InvalidKeystorePasswordException e) {
            // A wrong keystore password gives 400 with a fixed message; the service's own message
            // is not passed on.
            throw new SSLManagerApiException(
                    Response.Status.BAD_REQUEST,
                    "INVALID_KEYSTORE_PASSWORD",
                    "Invalid keystore password."
            );
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to export certificate + private key: " + e.getMessage()
            );
        }
    }


    @Override
    public String exportPrivateKey(String uid, String alias, String keystorePassword, String format) {
        try {
            // Unlike the combined export above, the private key comes back as the service's
            // string, with no Base64 step here.
            return getManagerService().exportPrivateKey(uid, alias, keystorePassword, format);
        } catch (KeystoreNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    "Keystore not found with UID: " + uid
            );
        } catch (CertificateNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "CERTIFICATE_NOT_FOUND",
                    "Certificate not found with alias: " + alias
            );
        } catch (InvalidKeystorePasswordException e) {
            throw new SSLManagerApiException(
                    Response.Status.BAD_REQUEST,
                    "INVALID_KEYSTORE_PASSWORD",
                    "Invalid keystore password."
            );
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to export private key: " + e.getMessage()
            );
        }
    }

    @Override
    public String exportPublicKey(String uid, String alias) {
        try {
            // No password is taken, unlike the two exports that include the private key.
            return getManagerService().exportPublicKey(uid, alias);
        } catch (KeystoreNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    "Keystore not found with UID: " + uid
            );
        } catch (CertificateNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "CERTIFICATE_NOT_FOUND",
                    "Certificate not found with alias: " + alias
            );
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to export public key: " + e.getMessage()
            );
        }
    }

    // === Truststore Methods ===
    @Override
    public String createTruststore(String name, String type, String password) throws ClientException {
        // The truststore endpoints reuse the keystore helpers with TRUSTSTORE. A missing
        // truststore is still reported with the KEYSTORE_NOT_FOUND code, with the enum name in the
        // text.
        return createStore(name, type, password, StoreType.TRUSTSTORE);
    }

    @Override
    public String getAllTruststores() throws ClientException {
        return getAllStores(StoreType.TRUSTSTORE);
    }

    @Override
    public String getTruststoreByUid(String uid) throws ClientException {
        return getStoreByUid(uid, StoreType.TRUSTSTORE);
    }

    @Override
    public void deleteTruststore(String uid) throws ClientException {
        deleteStore(uid, StoreType.TRUSTSTORE);
    }

    @Override
    public String getAllTrustedCertificates(String uid) throws ClientException {
        return getCertificates(uid, StoreType.TRUSTSTORE);
    }

    @Override
    public String getTrustedCertificate(String uid, String alias) throws ClientException {
        return getCertificate(uid, alias, StoreType.TRUSTSTORE);
    }

    @Override
    public String getTrustedCertificatePem(String uid, String alias) {
        try {
            // Returns the service's PEM text directly. A missing truststore uses the same
            // KEYSTORE_NOT_FOUND code as the keystore paths, with "Truststore" only in the
            // message.
            return getManagerService().getTrustedCertificatePem(uid, alias);
        } catch (KeystoreNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    "Truststore not found with UID: " + uid);
        } catch (CertificateNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "CERTIFICATE_NOT_FOUND",
                    "Certificate not found with alias: " + alias);
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to get trusted certificate PEM: " + e.getMessage());
        }
    }

    @Override
    public void deleteTrustedCertificate(String uid, String alias) {
        try {
            // A missing store and a missing alias give distinct 404 codes; any other failure gives
            // 500.
            getManagerService().deleteTrustedCertificate(uid, alias);
        } catch (KeystoreNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    "Truststore not found with UID: " + uid);
        } catch (CertificateNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "CERTIFICATE_NOT_FOUND",
                    "Certificate not found with alias: " + alias);
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to delete trusted certificate: " + e.getMessage());
        }
    }

    @Override
    public String importFromTruststore(
            String uid,
            String alias,
            InputStream sourceTruststoreFile,
            String sourceType,
            String sourceStorePassword,
            String sourceKeyAlias) {
        // Unlike importFromKeystore, there is no destination entry password and no source key
        // password. Only the source store password is forwarded, and it is not checked.
        try {
            // ----- Validate destination alias -----
            if (alias == null || alias.trim().isEmpty()) {
                throw new IllegalArgumentException("Alias is required.");
            }
            if (!alias.equals(alias.toLowerCase())) {
                throw new IllegalArgumentException("Alias must be in lowercase.");
            }

            // ----- Validate required params -----
            if (sourceTruststoreFile == null) {
                throw new IllegalArgumentException("Source Truststore file is required.");
            }
            if (sourceType == null || sourceType.trim().isEmpty()) {
                throw new IllegalArgumentException("Source Truststore type is required (JKS, JCEKS, PKCS12).");
            }

            // As in importFromKeystore, the check uses the trimmed, uppercased form while the
            // service receives sourceType exactly as sent.
            String sourceTypeCanonical = sourceType.trim().toUpperCase();
            switch (sourceTypeCanonical) {
                case "JKS":
                case "JCEKS":
                case "PKCS12":
                    // supported
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Unsupported source Truststore type: " + sourceType + ". Allowed: JKS, JCEKS, PKCS12."
                    );
            }

            if (sourceKeyAlias == null || sourceKeyAlias.trim().isEmpty()) {
                throw new IllegalArgumentException("Source key alias is required.");
            }

            // ----- Call service -----
            CertificateInfo response = getManagerService().importFromTruststore(
                    uid,
                    alias,
                    sourceTruststoreFile,
                    sourceType,
                    sourceStorePassword,
                    sourceKeyAlias
            );

            return JsonUtils.toJson(new CertificateResponse(response));
        } catch (KeystoreNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    "Truststore not found with UID: " + uid);
        } catch (DuplicateCertificateAliasException e) {
            throw new SSLManagerApiException(
                    Response.Status.CONFLICT,
                    "DUPLICATE_ALIAS",
                    e.getMessage()
            );
        } catch (IllegalArgumentException e) {
            throw new SSLManagerApiException(
                    Response.Status.BAD_REQUEST,
                    "INVALID_REQUEST",
                    e.getMessage()
            );
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to import from truststore: " + e.getMessage()
            );
        }
    }

    @Override
    public Properties backupCertificateManager() {
        try {
            // The backup is returned as Properties, not JSON. Any failure becomes 500, since no
            // lookup or argument errors are mapped here.
            return getManagerService().backupCertificateManager();
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to backup Certificate Manager: " + e.getMessage());
        }
    }

    @Override
    public void restoreCertificateManager(Properties properties) {
        try {
            // There is no 400 branch, so every failure, including content the service rejects, is
            // reported as 500 with the cause's message.
            getManagerService().restoreCertificateManager(properties);
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to restore Certificate Manager: " + e.getMessage());
        }
    }

    // === Helper Methods ===

    private String createStore(String name, String type, String password, StoreType storeType) {
        try {
            // Name, type and password are checked in that order and the first blank one is
            // reported. Whitespace-only values count as missing.
            if (name == null || StringUtils.isBlank(name)) {
                throw new IllegalArgumentException("Missing required field: name");
            }
            if (type == null || StringUtils.isBlank(type)) {
                throw new IllegalArgumentException("Missing required field: type");
            }
            // The type is compared ignoring case, so "pkcs12" and "Jks" pass. The value reaches
            // the service in the case it arrived in.
            if (!type.equalsIgnoreCase("JKS") && !type.equalsIgnoreCase("JCEKS") && !type.equalsIgnoreCase("PKCS12")) {
                throw new IllegalArgumentException("Invalid type. Allowed values are: JKS, JCEKS and PKCS12.");
            }
            if (password == null || StringUtils.isBlank(password)) {
                throw new IllegalArgumentException("Missing required field: password");
            }

            // storeType only picks the service method. Both return KeyStoreInfo, which is
            // serialized through KeystoreResponse for either kind.
            KeyStoreInfo info = storeType == StoreType.KEYSTORE
                    ? getManagerService().createKeystore(name, type, password)
                    : getManagerService().createTruststore(name, type, password);

            return JsonUtils.toJson(new KeystoreResponse(info));
        } catch (DuplicateKeystoreUidException e) {
            // A clash reported by the service becomes 409 DUPLICATE_UID with the service's
            // message.
            throw new SSLManagerApiException(
                    Response.Status.CONFLICT,
                    "DUPLICATE_UID",
                    e.getMessage()
            );
        } catch (IllegalArgumentException e) {
            throw new SSLManagerApiException(
                    Response.Status.BAD_REQUEST,
                    "INVALID_REQUEST",
                    e.getMessage()
            );
        } catch (Exception e) {
            // The store word is lowercased here, giving text such as "Failed to create keystore: "
            // followed by the cause.
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to create " + storeType.name().toLowerCase() + ": " + e.getMessage()
            );
        }
    }

    private String getAllStores(StoreType type) {
        try {
            List<KeyStoreInfo> infos = type == StoreType.KEYSTORE
                    ? getManagerService().getAllKeystores()
                    : getManagerService().getAllTruststores();
            // A null list from the service is serialized as an empty list rather than failing in
            // the stream. Each entry is mapped through the KeystoreResponse constructor in service
            // order.
            List<KeystoreResponse> responses = infos == null
                    ? Collections.emptyList()
                    : infos.stream()
                    .map(KeystoreResponse::new)
                    .collect(Collectors.toList());
            return JsonUtils.toJson(responses);
        } catch (Exception e) {
            // An "s" is appended to the lowercased name, giving "Failed to get all truststores: "
            // followed by the cause.
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to get all " + type.name().toLowerCase() + "s: " + e.getMessage()
            );
        }
    }

    private String getStoreByUid(String uid, StoreType type) {
        try {
            KeyStoreInfo info = type == StoreType.KEYSTORE
                    ? getManagerService().getKeystoreByUid(uid)
                    : getManagerService().getTruststoreByUid(uid);

            // A null lookup result becomes a KeystoreNotFoundException thrown inside the same try.
            // It is caught just below and reported as 404 with text such as "TRUSTSTORE not found
            // with UID: t1". A KeystoreNotFoundException thrown by the service passes its own
            // message through instead.
            if (info == null) {
                throw new KeystoreNotFoundException(type.name() + " not found with UID: " + uid);
            }
            return JsonUtils.toJson(new KeystoreResponse(info));
        } catch (KeystoreNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    e.getMessage()
            );
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to get " + type.name().toLowerCase() + " by UID: " + e.getMessage()
            );
        }
    }

    private void deleteStore(String uid, StoreType type) {
        try {
            // Nothing is returned; a missing store is 404 with the uppercase enum name, and any
            // other failure is 500.
            if (type == StoreType.KEYSTORE) {
                getManagerService().deleteKeystore(uid);
            } else {
                getManagerService().deleteTruststore(uid);
            }
        } catch (KeystoreNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    type.name() + " not found with UID: " + uid
            );
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to delete " + type.name().toLowerCase() + ": " + e.getMessage()
            );
        }
    }

    private String getCertificates(String uid, StoreType type) {
        try {
            List<CertificateInfo> infos = type == StoreType.KEYSTORE
                    ? getManagerService().getAllCertificates(uid)
                    : getManagerService().getAllTrustedCertificates(uid);

            // As in getAllStores, a null list becomes an empty list. Each CertificateInfo is
            // wrapped in CertificateResponse in the order the service returns them.
            List<CertificateResponse> responses = infos == null
                            ? Collections.emptyList()
                            : infos.stream()
                                    .map(CertificateResponse::new)
                                    .collect(Collectors.toList());
            return JsonUtils.toJson(responses);
        } catch (KeystoreNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    type.name() + " not found with UID: " + uid
            );
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to get all certificates " + type.name().toLowerCase() + ": " + e.getMessage()
            );
        }
    }

    private String getCertificate(String uid, String alias, StoreType type) {
        try {
            CertificateInfo certificateInfo = type == StoreType.KEYSTORE
                    ? getManagerService().getCertificate(uid, alias)
                    : getManagerService().getTrustedCertificate(uid, alias);
            // A null result is turned into CertificateNotFoundException so it takes the 404
            // CERTIFICATE_NOT_FOUND path below, with this alias message.
            if (certificateInfo == null) {
                throw new CertificateNotFoundException("Certificate not found with alias: " + alias);
            }
            return JsonUtils.toJson(new CertificateResponse(certificateInfo));
        } catch (KeystoreNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "KEYSTORE_NOT_FOUND",
                    type.name() + " not found with UID: " + uid
            );
        } catch (CertificateNotFoundException e) {
            throw new SSLManagerApiException(
                    Response.Status.NOT_FOUND,
                    "CERTIFICATE_NOT_FOUND",
                    e.getMessage()
            );
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to get certificate " + type.name().toLowerCase() + ": " + e.getMessage()
            );
        }
    }

    @Override
    public String getCertificateMonitoringConfig() {
        try {
            CertificateMonitoringConfig config = CertificateMonitoringController.getInstance().getConfig();
            // A null config from the controller is replaced by a default-constructed one, so the
            // client receives an object instead of JSON null. The default is not saved back to the
            // controller.
            if (config == null) {
                config = new CertificateMonitoringConfig();
            }
            return JsonUtils.toJson(config);
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to get certificate monitoring config: " + e.getMessage()
            );
        }
    }

    @Override
    public void setCertificateMonitoringConfig(String body) {
        try {
            // A body that parses to null is a 400. Any other exception, whether from parsing or
            // from updateConfig, is reported as 500.
            CertificateMonitoringConfig config = JsonUtils.fromJson(body, CertificateMonitoringConfig.class);
            if (config == null) {
                throw new IllegalArgumentException("Invalid config body.");
            }
            CertificateMonitoringController.getInstance().updateConfig(config);
        } catch (IllegalArgumentException e) {
            throw new SSLManagerApiException(
                    Response.Status.BAD_REQUEST,
                    "INVALID_REQUEST",
                    e.getMessage()
            );
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to save certificate monitoring config: " + e.getMessage()
            );
        }
    }

    @Override
    public String performCertificateCheck() {
        try {
            // Runs a check and returns its snapshots. IllegalStateException gives 400
            // INVALID_REQUEST and MonitoringDisabledException gives 400 MONITORING_DISABLED.
            // Because both catches compile in this order, MonitoringDisabledException is not a
            // subclass of IllegalStateException.
            List<CertificateExpirationSnapshot> snapshots = CertificateMonitoringController.getInstance().performCheck();
            return JsonUtils.toJson(snapshots);
        } catch (IllegalStateException e) {
            throw new SSLManagerApiException(
                    Response.Status.BAD_REQUEST,
                    "INVALID_REQUEST",
                    e.getMessage()
            );
        } catch (MonitoringDisabledException e) {
            throw new SSLManagerApiException(
                    Response.Status.BAD_REQUEST,
                    "MONITORING_DISABLED",
                    e.getMessage()
            );
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to perform certificate check: " + e.getMessage()
            );
        }
    }

    @Override
    public String getCertificateAlerts() {
        try {
            // Returns the controller's current alert list as JSON, without running a new check.
            List<CertificateExpirationSnapshot> alerts = CertificateMonitoringController.getInstance().getAlerts();
            return JsonUtils.toJson(alerts);
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to get certificate alerts: " + e.getMessage()
            );
        }
    }

    @Override
    public String getAllSnapshots() {
        try {
            // Returns every snapshot the controller holds, not only alerts, serialized as JSON.
            List<CertificateExpirationSnapshot> snapshots = CertificateMonitoringController.getInstance().getAllSnapshots();
            return JsonUtils.toJson(snapshots);
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to get certificate snapshots: " + e.getMessage()
            );
        }
    }

    @Override
    public String getLastScanTime() {
        try {
            Date lastScan = CertificateMonitoringController.getInstance().getLastScanTime();
            // Returns epoch milliseconds as a decimal string; for example, a Date whose getTime()
            // is 1500 gives "1500". Before any scan, the literal text "null" is returned, which a
            // JSON reader parses as null.
            return lastScan != null ? String.valueOf(lastScan.getTime()) : "null";
        } catch (Exception e) {
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    "Failed to get last scan time: " + e.getMessage()
            );
        }
    }

    @Override
    public String sendTestEmail(String body) {
        try {
            // The body must be a JSON array of strings. A null or empty list is a 400 before any
            // mail is attempted.
            List<String> recipients = JsonUtils.fromJsonList(body, String.class);
            if (recipients == null || recipients.isEmpty()) {
                throw new IllegalArgumentException("No email recipients provided.");
            }
            CertificateEmailService.getInstance().sendTestEmail(recipients);
            // The success text joins the recipients with ", ": two recipients r1 and r2 give
            // "Successfully sent test email to: r1, r2".
            return JsonUtils.toJson(new ConnectionTestResponse(
                    ConnectionTestResponse.Type.SUCCESS,
                    "Successfully sent test email to: " + String.join(", ", recipients)));
        } catch (IllegalArgumentException e) {
            throw new SSLManagerApiException(
                    Response.Status.BAD_REQUEST,
                    "INVALID_REQUEST",
                    e.getMessage());
        } catch (Exception e) {
            // Unlike the other handlers, the 500 message is the cause's message alone, with no
            // prefix, so it may be null.
            throw new SSLManagerApiException(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    "SERVER_ERROR",
                    e.getMessage());
        }
    }

    @Override
    @DontCheckAuthorized
    public String getCertAlertPage(String token, String email) {
        try {
            // This method carries @DontCheckAuthorized, unlike the others. The token and email go
            // to the renderer unchecked here. If fetching alerts or the first render throws, the
            // page is rendered again with null snapshots so the caller still gets a page. An
            // exception from that second render is not caught.
            List<CertificateExpirationSnapshot> snapshots = CertificateMonitoringController.getInstance().getAlerts();
            return CertAlertPageService.getInstance().renderAlertPage(token, email, snapshots);
        } catch (Exception e) {
            return CertAlertPageService.getInstance().renderAlertPage(token, email, null);
        }
    }
}
