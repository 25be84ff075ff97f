package com.dorreto.ssl.shared.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A key store or trusted store: its uid (name and type joined by a dot, e.g. "myKeystore.JKS"),
 * the store password, the store file bytes and its certificates by alias. The map is never null,
 * also for instances read from JSON, because the panels fill it after each load.
 */
public class KeyStoreInfo {
    private String uid;
    private String name;
    private String type;
    private String password;
    private byte[] data;
    private final Map<String, CertificateInfo> certificates = new LinkedHashMap<>();

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public Map<String, CertificateInfo> getCertificates() { return certificates; }

    public CertificateInfo getCertificate(String alias) {
        return certificates.get(alias);
    }
}
