package com.dorreto.ssl.shared.utilities.other;

import com.dorreto.ssl.shared.dto.response.CertificateResponse;
import com.dorreto.ssl.shared.dto.response.ErrorResponse;
import com.dorreto.ssl.shared.dto.response.KeystoreResponse;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.model.KeyStoreInfo;
import com.dorreto.ssl.shared.utilities.DateUtils;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JsonUtilsTest {

    @Test
    void serverErrorBodyParses() throws Exception {
        ErrorResponse error = JsonUtils.fromJson(
                "{\"code\":\"KEYSTORE_NOT_FOUND\",\"message\":\"Keystore not found with UID: a.JKS\",\"status\":404}",
                ErrorResponse.class);

        assertEquals("KEYSTORE_NOT_FOUND", error.getCode());
        assertEquals("Keystore not found with UID: a.JKS", error.getMessage());
    }

    @Test
    void certificateResponseKeepsIsoDatesAndDropsPassword() throws Exception {
        CertificateInfo info = new CertificateInfo("mycert", "CN=example.com", "CN=example.com",
                DateUtils.fromIso8601("2025-08-06T00:00:00Z"), DateUtils.fromIso8601("2026-08-06T00:00:00.000+00:00"),
                "RSA", "2048", "SHA256withRSA", "secret", new String[]{"example.com"});

        String json = JsonUtils.toJson(List.of(new CertificateResponse(info)));
        CertificateResponse back = JsonUtils.fromJsonList(json, CertificateResponse.class).get(0);

        assertTrue(json.contains("\"validDate\":\"2025-08-06T00:00:00.000+00:00\""), json);
        assertFalse(json.contains("secret"), json);
        assertEquals(info.getExpiredDate(), back.getExpiredDate());
        assertArrayEquals(info.getSans(), back.getSans());
    }

    @Test
    void truststoreListReadsIntoKeyStoreInfo() throws Exception {
        KeyStoreInfo store = new KeyStoreInfo();
        store.setUid("trust.PKCS12");
        store.setName("trust");
        store.setType("PKCS12");
        store.setPassword("changeit");

        KeyStoreInfo back = JsonUtils.fromJsonList(JsonUtils.toJson(List.of(new KeystoreResponse(store))), KeyStoreInfo.class).get(0);

        assertEquals("trust.PKCS12", back.getUid());
        assertEquals("PKCS12", back.getType());
        assertNull(back.getPassword());
        assertTrue(back.getCertificates().isEmpty());
    }
}
