/*
 * Turns a connector's SSL settings into an initialized TLS SSLContext and chooses the trust
 * managers that decide whether a peer's chain is accepted. Both public builders call trustManagers
 * when validation is on for their side, and build then initializes the context with the caller's
 * key managers. trustManagers either wraps a ChainCheck in a custom X509TrustManager or, for pkix,
 * uses a PKIX TrustManagerFactory, adding a revocation checker unless revocation is disabled. An
 * unknown validation or revocation mode throws IllegalArgumentException while the context is
 * built, not during a handshake.
 */
package com.dorreto.ssl.server.ssl;

import com.solvelix.connect.plugins.ssl.SSLSettingsProperties;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertificateException;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.EnumSet;
import java.util.HexFormat;
import java.util.Set;
import java.util.stream.Collectors;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * SSL contexts from a connector's settings. The peer is checked by the validation mode: pkix (the
 * chain against the trust store, with revocation as the revocation mode says), pinned_leaf (the
 * SHA-256 of the leaf's public key must be one of the pins, hex with or without colons) or
 * trust_all.
 */
public final class SslContextBuilder {
    private static final Logger logger = LogManager.getLogger(SslContextBuilder.class);

    /**
     * One check serves both client and server validation, and it rejects a chain by throwing.
     */
    private interface ChainCheck {
        void check(X509Certificate[] chain) throws CertificateException;
    }

    private SslContextBuilder() {
    }

    /** A dispatcher checks the server, unless server certificates are not validated. */
    public static SSLContext buildForDispatcher(KeyManager[] kms, KeyStore truststore, SSLSettingsProperties props, String name) throws Exception {
        // With server validation off, the dispatcher gets a check that does nothing, so it accepts
        // any server chain.
        return build(kms, props.isServerCertValidationEnabled() ? trustManagers(truststore, props) : trust(chain -> { }), props, name);
    }

    /** A listener checks its clients when client certificates are validated. */
    public static SSLContext buildForListener(KeyManager[] kms, KeyStore truststore, SSLSettingsProperties props, String name) throws Exception {
        // Passing null makes SSLContext.init use the default installed trust managers. The
        // dispatcher, by contrast, accepts every chain when validation is off.
        return build(kms, props.isClientCertValidationEnabled() ? trustManagers(truststore, props) : null, props, name);
    }

    private static SSLContext build(KeyManager[] kms, TrustManager[] tms, SSLSettingsProperties props, String name) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kms, tms, null);
        logger.debug("{}: SSL context, validation {}, revocation {}", name, props.getValidationMode(), props.getRevocationMode());
        return context;
    }

    private static TrustManager[] trustManagers(KeyStore truststore, SSLSettingsProperties props) throws Exception {
        switch (props.getValidationMode()) {
            case "trust_all":
                return trust(chain -> { });
            case "pinned_leaf":
                // Pins are normalized to the form pin() produces: colons removed, ends trimmed and
                // letters upper-cased, so ab:cd:ef and ABCDEF are the same pin. The set also drops
                // duplicates.
                Set<String> pins = props.getPinnedLeafPins().stream().map(pin -> pin.replace(":", "").trim().toUpperCase()).collect(Collectors.toSet());
                if (pins.isEmpty()) {
                    throw new IllegalArgumentException("pinnedLeafPins is required when validationMode = pinned_leaf");
                }
                return trust(chain -> {
                    // Only the leaf certificate, chain[0], is compared in this mode.
                    if (!pins.contains(pin(chain[0]))) {
                        throw new CertificateException("The leaf certificate's public key is not pinned");
                    }
                });
            case "pkix":
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
                // With revocation disabled, the factory uses the trust store directly; otherwise
                // the path parameters carry the configured revocation checker.
                if ("disabled".equals(props.getRevocationMode())) {
                    tmf.init(truststore);
                } else {
                    tmf.init(new CertPathTrustManagerParameters(revocationParameters(truststore, props)));
                }
                return tmf.getTrustManagers();
            default:
                throw new IllegalArgumentException("Unknown validationMode: " + props.getValidationMode());
        }
    }

    private static PKIXBuilderParameters revocationParameters(KeyStore truststore, SSLSettingsProperties props) throws Exception {
        EnumSet<PKIXRevocationChecker.Option> options = EnumSet.noneOf(PKIXRevocationChecker.Option.class);
        // With no options, the checker tries OCSP first and falls back to CRLs, which is the
        // ocsp_with_crl_fallback case. NO_FALLBACK alone limits it to OCSP, and adding PREFER_CRLS
        // limits it to CRLs.
        switch (props.getRevocationMode()) {
            case "ocsp_only":
                options.add(PKIXRevocationChecker.Option.NO_FALLBACK);
                break;
            case "crl_only":
                options.add(PKIXRevocationChecker.Option.PREFER_CRLS);
                options.add(PKIXRevocationChecker.Option.NO_FALLBACK);
                break;
            case "ocsp_with_crl_fallback":
                break;
            default:
                throw new IllegalArgumentException("Unknown revocationMode: " + props.getRevocationMode());
        }
        if (props.isSoftFailIfResponderUnavailable()) {
            // SOFT_FAIL lets the check pass when revocation status cannot be fetched, for example
            // from an unreachable responder.
            options.add(PKIXRevocationChecker.Option.SOFT_FAIL);
        }
        // Adding a PKIXRevocationChecker as a path checker replaces the default revocation
        // checking, so these options decide the result.
        PKIXRevocationChecker checker = (PKIXRevocationChecker) CertPathBuilder.getInstance("PKIX").getRevocationChecker();
        checker.setOptions(options);
        // An empty X509CertSelector puts no constraint on the target certificate. The constructor
        // throws if the trust store holds no trusted certificate entries.
        PKIXBuilderParameters parameters = new PKIXBuilderParameters(truststore, new X509CertSelector());
        parameters.addCertPathChecker(checker);
        return parameters;
    }

    private static String pin(X509Certificate cert) throws CertificateException {
        try {
            // The pin is the SHA-256 of the DER SubjectPublicKeyInfo from getEncoded, written as
            // 64 upper-case hex digits without colons.
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(cert.getPublicKey().getEncoded()));
        } catch (NoSuchAlgorithmException e) {
            // The error is wrapped so that it rejects the chain through the trust manager's
            // declared exception.
            throw new CertificateException(e);
        }
    }

    private static TrustManager[] trust(ChainCheck check) {
        return new TrustManager[] {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                check.check(chain);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                check.check(chain);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty issuer list means a listener that asks for client certificates names no
                // acceptable CAs.
                return new X509Certificate[0];
            }
        }};
    }
}
