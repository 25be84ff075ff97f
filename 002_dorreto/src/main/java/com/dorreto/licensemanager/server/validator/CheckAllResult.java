package com.dorreto.licensemanager.server.validator;

import com.dorreto.licensemanager.shared.InnovarProduct;

import java.util.Collections;
import java.util.Map;

/**
 * Result of OnlineLicenseValidator.checkAll: the EC2-matched product (null when the server answered)
 * and the verdicts keyed by plugin name.
 */
public record CheckAllResult(InnovarProduct product, Map<String, PluginLicenseInfo> plugins) {

    /** No product and no plugin: every plugin reads as unlicensed. */
    public static CheckAllResult empty() {
        return new CheckAllResult(null, Collections.emptyMap());
    }
}
