package com.dorreto.ssl.server.util;

import com.dorreto.ssl.shared.model.KeyStoreInfo;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;

public final class KeyStoreValidator {

    private KeyStoreValidator() {
    }

    /** True when the store's bytes open with the password; a null password verifies nothing. */
    public static boolean verifyKeystorePassword(KeyStoreInfo keyStoreInfo, char[] password) {
        if (password == null) {
            return false;
        }
        try {
            KeyStore.getInstance(keyStoreInfo.getType()).load(new ByteArrayInputStream(keyStoreInfo.getData()), password);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
