package com.dorreto.licensemanager.server.export;

import com.dorreto.licensemanager.server.service.LicenseCheckService;
import com.dorreto.licensemanager.server.validator.CheckAllResult;
import com.dorreto.licensemanager.server.validator.PluginLicenseInfo;
import com.dorreto.licensemanager.shared.LicenseStatus;

/**
 * Licence verdicts for other plugins, which load this class by name (their LicenseCheck classes).
 */
public final class LicenseCheckApiProvider {

    private static final LicenseCheckApiProvider INSTANCE = new LicenseCheckApiProvider();

    private LicenseCheckApiProvider() {}

    /** Null until the license manager plugin has filled the license cache once. */
    public static LicenseCheckApiProvider getInstance() {
        return LicenseCheckService.getInstance().getResult() != null ? INSTANCE : null;
    }

    /** True only when the cached verdict for the plugin is ACTIVE. */
    public boolean check(String pluginName) {
        CheckAllResult result = LicenseCheckService.getInstance().getResult();
        PluginLicenseInfo info = result.plugins().get(pluginName);
        return info != null && info.status() == LicenseStatus.ACTIVE;
    }
}
