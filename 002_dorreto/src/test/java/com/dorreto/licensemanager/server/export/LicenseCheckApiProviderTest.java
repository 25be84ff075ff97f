package com.dorreto.licensemanager.server.export;

import com.dorreto.licensemanager.server.plugin.LicenseManagerPlugin;
import com.dorreto.licensemanager.shared.InnovarPlugin;
import com.dorreto.roleBased.server.license.LicenseCheck;
import com.solvelix.connect.server.controllers.ExtensionController;
import org.junit.jupiter.api.Test;

import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** The license server can't be reached here, so every plugin must read as unlicensed. */
class LicenseCheckApiProviderTest {

    @Test
    void unreachableServerLicensesNoPlugin() {
        // Loaded as the host loads it: listed by name, then init fills the licence cache.
        LicenseManagerPlugin plugin = new LicenseManagerPlugin();
        ExtensionController.getInstance().addServicePlugin(plugin);
        plugin.init(new Properties());

        LicenseCheckApiProvider provider = LicenseCheckApiProvider.getInstance();
        assertNotNull(provider);
        for (String name : InnovarPlugin.ALL) {
            assertFalse(provider.check(name), name);
        }
        assertFalse(LicenseCheck.execute(InnovarPlugin.ROLE_BASED));
    }
}
