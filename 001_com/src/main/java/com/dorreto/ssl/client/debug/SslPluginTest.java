/*
 * Runs a console check that constructs a CertificateManagerPlugin for the user name "TestUser" and
 * prints debug lines around it. An exception from construction has its stack trace printed to
 * standard error, and the finishing line still prints.
 */
package com.dorreto.ssl.client.debug;

import com.dorreto.ssl.client.certificate.CertificateManagerPlugin;

public class SslPluginTest {
    public static void main(String[] args) {
        System.out.println("[DEBUG] Starting SSL Plugin Test Harness...");

        try {

            // Create plugin instance
            new CertificateManagerPlugin("TestUser");
            System.out.println("[DEBUG] CertificateManagerPlugin instance created.");
            System.out.println("[DEBUG] Plugin initialized successfully.");

        } catch (Exception e) {
            System.err.println("[ERROR] Exception occurred while testing SSL plugin:");
            e.printStackTrace();
        }

        System.out.println("[DEBUG] SSL Plugin Test Harness finished.");
    }
}
