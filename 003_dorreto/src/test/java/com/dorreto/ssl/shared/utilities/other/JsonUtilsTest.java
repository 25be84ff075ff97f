/*
 * Checks that JsonUtils writes a list of CertificateResponse with ISO-8601 dates and without the
 * password, and that reading the list back gives the same expiry date and SANs.
 */
package com.dorreto.ssl.shared.utilities.other;

import com.dorreto.ssl.shared.dto.response.CertificateResponse;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.utilities.DateUtils;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JsonUtilsTest {

    @Test
    void certificateResponseKeepsIsoDatesAndDropsPassword() throws Exception {
        // The two dates use the "Z" and "+00:00" forms that fromIso8601 accepts, and "secret" is
        // the value that must not appear in the JSON.
        CertificateInfo info = new CertificateInfo("mycert", "CN=example.com", "CN=example.com",
                DateUtils.fromIso8601("2025-08-06T00:00:00Z"), DateUtils.fromIso8601("2026-08-06T00:00:00.000+00:00"),
                "RSA", "2048", "SHA256withRSA", "secret", new String[]{"example.com"});

        String json = JsonUtils.toJson(List.of(new CertificateResponse(info)));
        CertificateResponse back = JsonUtils.fromJsonList(json, CertificateResponse.class).get(0);

        // The date given with "Z" is expected back in the "+00:00" form with milliseconds, as the
        // serializer writes it.
        assertTrue(json.contains("\"validDate\":\"2025-08-06T00:00:00.000+00:00\""), json);
        assertFalse(json.contains("secret"), json);
        // The expiry is compared as a Date, so the text form it took in the JSON does not matter.
        assertEquals(info.getExpiredDate(), back.getExpiredDate());
        assertArrayEquals(info.getSans(), back.getSans());
    }
}
