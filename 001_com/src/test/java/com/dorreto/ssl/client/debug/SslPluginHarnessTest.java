/*
 * Runs the debug harness's main with standard output captured and checks that its [DEBUG] lines
 * come out as the four expected steps, in order. The real output stream is restored in finally,
 * even if main throws.
 */
package com.dorreto.ssl.client.debug;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SslPluginHarnessTest {

    @Test
    void harnessBuildsThePluginAndPrintsItsLines() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            SslPluginTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Only lines starting with [DEBUG] are compared, so any other output from main does not
        // affect the result.
        assertEquals(List.of("[DEBUG] Starting SSL Plugin Test Harness...", "[DEBUG] CertificateManagerPlugin instance created.",
                "[DEBUG] Plugin initialized successfully.", "[DEBUG] SSL Plugin Test Harness finished."),
                printed.toString().lines().filter(line -> line.startsWith("[DEBUG]")).toList());
    }
}
