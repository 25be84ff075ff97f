/*
 * Maps each SSL Settings Plugin operation name to the SSL_SETTINGS_PLUGIN module and a permission
 * name, covering keystores, certificates, truststores, trusted certificates and
 * certificate-manager backup and restore. The one static register method makes 25 registry calls,
 * 11 with View and 14 with Editor, and each call passes true as the last argument.
 */
package com.dorreto.roleBased.server.registry;

/**
 * Registers RBAC operations for the SSL Settings Plugin.
 */
public final class SSLSettingsPluginOperations {

    /**
     * These are the permission names passed to the registry. Read operations use View, while
     * operations that create, delete, import, back up or restore use Editor.
     */
    public static final String PERMISSION_VIEW = "View";
    public static final String PERMISSION_EDITOR = "Editor";

    public static void register(OperationPermissionRegistry registry) {
        // Keystores
        registry.register("getAllKeystores", Module.SSL_SETTINGS_PLUGIN, PERMISSION_VIEW, true);
        registry.register("getKeystoreByUid", Module.SSL_SETTINGS_PLUGIN, PERMISSION_VIEW, true);
        registry.register("createKeystore", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("deleteKeystore", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);

        // In the certificate group, the three get calls and exportCertificateChain need View, and
        // the rest need Editor.
        registry.register("getAllCertificates", Module.SSL_SETTINGS_PLUGIN, PERMISSION_VIEW, true);
        registry.register("getCertificate", Module.SSL_SETTINGS_PLUGIN, PERMISSION_VIEW, true);
        registry.register("getCertificateChainPem", Module.SSL_SETTINGS_PLUGIN, PERMISSION_VIEW, true);
        registry.register("createCertificate", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("deleteCertificate", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("importCertificate", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("importFromKeystore", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("exportCertificateChain", Module.SSL_SETTINGS_PLUGIN, PERMISSION_VIEW, true);
        // Exporting a private or public key needs Editor, even though exporting the certificate
        // chain on the line above needs only View.
        registry.register("exportPrivateKey", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("exportPublicKey", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);

        registry.register("getAllTruststores", Module.SSL_SETTINGS_PLUGIN, PERMISSION_VIEW, true);
        registry.register("getTruststoreByUid", Module.SSL_SETTINGS_PLUGIN, PERMISSION_VIEW, true);
        registry.register("createTruststore", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("deleteTruststore", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);

        registry.register("getAllTrustedCertificates", Module.SSL_SETTINGS_PLUGIN, PERMISSION_VIEW, true);
        registry.register("getTrustedCertificate", Module.SSL_SETTINGS_PLUGIN, PERMISSION_VIEW, true);
        registry.register("getTrustedCertificatePem", Module.SSL_SETTINGS_PLUGIN, PERMISSION_VIEW, true);
        registry.register("deleteTrustedCertificate", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("importFromTruststore", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);

        // Backup and restore of the whole certificate manager both need Editor.
        registry.register("backupCertificateManager", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("restoreCertificateManager", Module.SSL_SETTINGS_PLUGIN, PERMISSION_EDITOR, true);
    }
}
