package com.dorreto.licensemanager.server.service;

import com.dorreto.licensemanager.server.validator.CheckAllResult;
import com.dorreto.licensemanager.server.validator.OnlineLicenseValidator;

/**
 * Holds the license verdicts of all plugins, refreshed by LicenseManagerPlugin at init and daily.
 */
public class LicenseCheckService {

    private static final LicenseCheckService INSTANCE = new LicenseCheckService();

    private final OnlineLicenseValidator validator = new OnlineLicenseValidator();

    private volatile CheckAllResult result;

    private LicenseCheckService() {}

    public static LicenseCheckService getInstance() {
        return INSTANCE;
    }

    /** checkAll never throws: a failed lookup leaves an empty result, so every plugin is unlicensed. */
    public void refreshLicense() {
        result = validator.checkAll();
    }

    /** Null until the first refresh. */
    public CheckAllResult getResult() {
        return result;
    }
}
