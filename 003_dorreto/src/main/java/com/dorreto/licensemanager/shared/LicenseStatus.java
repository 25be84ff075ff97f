package com.dorreto.licensemanager.shared;

/**
 * License verdict for one plugin. A status the license server sends that is not listed here reads
 * as UNLICENSED.
 */
public enum LicenseStatus {
    ACTIVE,
    UNLICENSED
}
