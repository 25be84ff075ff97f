package com.dorreto.ssl.shared.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * State shared by the certificate manager tabs: the key stores and trusted stores by uid, and the
 * selected combo index of each (0 is the placeholder, -1 an empty combo). The maps keep insertion
 * order, which is the order of the combo items.
 */
public class CertificateManagerProperties {
    private final Map<String, Object> keyStoreMap = new LinkedHashMap<>();
    private final Map<String, Object> trustedStoreMap = new LinkedHashMap<>();
    private int keyStoreSelected;
    private int trustedStoreSelected;

    public Map<String, Object> getKeyStoreMap() { return keyStoreMap; }
    public Map<String, Object> getTrustedStoreMap() { return trustedStoreMap; }
    public int getKeyStoreSelected() { return keyStoreSelected; }
    public void setKeyStoreSelected(int keyStoreSelected) { this.keyStoreSelected = keyStoreSelected; }
    public int getTrustedStoreSelected() { return trustedStoreSelected; }
    public void setTrustedStoreSelected(int trustedStoreSelected) { this.trustedStoreSelected = trustedStoreSelected; }
}
