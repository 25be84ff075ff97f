package com.dorreto.ssl.server.util;

import com.dorreto.ssl.server.service.SSLManagerService;
import com.dorreto.ssl.shared.model.KeyStoreInfo;

public final class KeyStoreValidator {

    private KeyStoreValidator() {
    }

    /** True when the store's bytes open with the password; a null password verifies nothing. */
    public static boolean verifyKeystorePassword(KeyStoreInfo keyStoreInfo, char[] password) {
        if (password == null) {
            return false;
        }
        try {
            SSLManagerService.open(keyStoreInfo, new String(password));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
