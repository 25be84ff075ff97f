package com.dorreto.ssl.shared.dto.response;

import com.dorreto.ssl.shared.model.KeyStoreInfo;

/**
 * JSON shape of a key store or trusted store: uid, name and type only, never the password or data.
 */
public class KeystoreResponse {
    private String uid;
    private String name;
    private String type;

    public KeystoreResponse() {
    }

    public KeystoreResponse(KeyStoreInfo info) {
        this.uid = info.getUid();
        this.name = info.getName();
        this.type = info.getType();
    }

    public String getUid() { return uid; }
    public String getName() { return name; }
    public String getType() { return type; }
}
