package com.dorreto.licensemanager.server.export;

import com.dorreto.licensemanager.server.service.LicenseCheckService;
import com.dorreto.licensemanager.shared.InnovarPlugin;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The license server can't be reached here, so every plugin must read as unlicensed. */
class LicenseCheckApiProviderTest {

    @Test
    void unreachableServerLicensesNoPlugin() {
        assertNull(LicenseCheckApiProvider.getInstance());

        LicenseCheckService.getInstance().refreshLicense();

        LicenseCheckApiProvider provider = LicenseCheckApiProvider.getInstance();
        assertNotNull(provider);
        for (String plugin : InnovarPlugin.ALL) {
            assertFalse(provider.check(plugin), plugin);
        }
    }
}
