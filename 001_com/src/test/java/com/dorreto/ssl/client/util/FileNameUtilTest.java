/*
 * Checks that cleanFileName keeps a plain name, turns slash, colon and asterisk into underscores,
 * trims spaces and a trailing dot, and turns a name of only dots into export.
 */
package com.dorreto.ssl.client.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FileNameUtilTest {

    @Test
    void cleansCharactersFileNamesCannotHold() {
        assertEquals("server", FileNameUtil.cleanFileName("server"));
        assertEquals("my_cert_ a_b", FileNameUtil.cleanFileName(" my/cert: a*b. "));
        assertEquals("export", FileNameUtil.cleanFileName(".."));
    }
}
