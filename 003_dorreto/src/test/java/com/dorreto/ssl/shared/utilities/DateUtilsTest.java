package com.dorreto.ssl.shared.utilities;

import java.util.Date;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DateUtilsTest {

    @Test
    void clientTextReadsBackOnServer() {
        Date date = DateUtils.fromIso8601("2025-08-06T02:00:00+02:00");

        assertEquals("2025-08-06T00:00:00Z", DateUtils.toIso8601(date));
        assertEquals(date, DateUtils.fromIso8601(DateUtils.toIso8601(date)));
    }

    @Test
    void blankIsNoDateAndMalformedIsInvalid() {
        assertNull(DateUtils.fromIso8601(" "));
        assertThrows(IllegalArgumentException.class, () -> DateUtils.fromIso8601("06/08/2025"));
    }
}
