package com.dorreto.ssl.client.service.mapper;

import com.dorreto.ssl.shared.dto.response.KeystoreResponse;
import com.dorreto.ssl.shared.model.KeyStoreInfo;

/** Turns the servlet's key store JSON shape (uid, name, type) into the model. */
public final class KeyStoreMapper {

    private KeyStoreMapper() {
    }

    public static KeyStoreInfo toModel(KeystoreResponse response) {
        KeyStoreInfo info = new KeyStoreInfo();
        info.setUid(response.getUid());
        info.setName(response.getName());
        info.setType(response.getType());
        return info;
    }
}
