/*
 * Checks that the client mappers copy every field of a certificate response and a key store
 * response, both parsed from JSON text, into the shared models. The certificate goes through
 * JsonUtils.fromJsonList and CertificateMapper.toModelList, and the first element is checked. The
 * key store goes through JsonUtils.fromJson and KeyStoreMapper.toModel.
 */
package com.dorreto.ssl.client.service.mapper;

import com.dorreto.ssl.shared.dto.response.CertificateResponse;
import com.dorreto.ssl.shared.dto.response.KeystoreResponse;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.model.KeyStoreInfo;
import com.dorreto.ssl.shared.utilities.DateUtils;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class MapperTest {

    @Test
    void responsesMapFieldForField() throws Exception {
        // The two dates are written in different ISO 8601 forms, one with milliseconds and a
        // +00:00 offset and one with Z. Both must reach the same instants as the plain Z forms
        // below.
        CertificateInfo cert = CertificateMapper.toModelList(JsonUtils.fromJsonList("[{\"alias\":\"mycert\",\"subject\":\"CN=a\","
                + "\"issuer\":\"CN=b\",\"validDate\":\"2025-08-06T00:00:00.000+00:00\",\"expiredDate\":\"2026-08-06T00:00:00Z\","
                + "\"keyAlgorithm\":\"RSA\",\"keySize\":\"2048\",\"signatureAlgorithm\":\"SHA256withRSA\",\"sans\":[\"example.com\"]}]",
                CertificateResponse.class)).get(0);
        assertEquals("mycert", cert.getAlias());
        assertEquals("CN=a", cert.getSubject());
        assertEquals("CN=b", cert.getIssuer());
        assertEquals(DateUtils.fromIso8601("2025-08-06T00:00:00Z"), cert.getValidDate());
        assertEquals(DateUtils.fromIso8601("2026-08-06T00:00:00Z"), cert.getExpiredDate());
        assertEquals("RSA", cert.getKeyAlgorithm());
        // The key size stays the text "2048" and is not turned into a number.
        assertEquals("2048", cert.getKeySize());
        assertEquals("SHA256withRSA", cert.getSignatureAlgorithm());
        // The JSON holds no password, so the model's password is expected to be null.
        assertNull(cert.getPassword());
        assertArrayEquals(new String[] {"example.com"}, cert.getSans());

        KeyStoreInfo store = KeyStoreMapper.toModel(JsonUtils.fromJson("{\"uid\":\"my.JKS\",\"name\":\"my\",\"type\":\"JKS\"}", KeystoreResponse.class));
        assertEquals("my.JKS", store.getUid());
        assertEquals("my", store.getName());
        assertEquals("JKS", store.getType());
    }
}
