package com.dorreto.ssl.shared.utilities;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * ISO-8601 text for dates sent between client and servlet, e.g. "2025-08-06T00:00:00Z".
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** Writes the date in UTC; null stays null. */
    public static String toIso8601(Date date) {
        return date != null ? date.toInstant().toString() : null;
    }

    /**
     * Reads an ISO-8601 instant with "Z" or an offset such as "+00:00". Null or blank text gives
     * null; other text that is not such a date throws IllegalArgumentException.
     */
    public static Date fromIso8601(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            return Date.from(Instant.parse(text.trim()));
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Invalid ISO-8601 date: " + text, e);
        }
    }
}
