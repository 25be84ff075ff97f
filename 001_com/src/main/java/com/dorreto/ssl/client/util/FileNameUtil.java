package com.dorreto.ssl.client.util;

public final class FileNameUtil {

    private FileNameUtil() {
    }

    /**
     * Makes a file name from free text such as an alias: characters not allowed in file names on
     * common systems (path separators, : * ? " < > | and control characters) become "_", and
     * leading or trailing spaces and dots are dropped. Text with nothing left gives "export".
     */
    public static String cleanFileName(String name) {
        String cleaned = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").replaceAll("^[\\s.]+|[\\s.]+$", "");
        return cleaned.isEmpty() ? "export" : cleaned;
    }
}
