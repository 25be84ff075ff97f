package com.dorreto.licensemanager.server.validator;

import com.dorreto.licensemanager.shared.LicenseStatus;

/**
 * Licence verdict for one plugin; expiresAt is the server's text, null when none was sent.
 */
public record PluginLicenseInfo(LicenseStatus status, String expiresAt) {
}
