/*
 * Checks two parts of certificate monitoring. The first is how the static snapshot builder
 * classifies an expiry date against a 30-day warning window. The second is how the plugin's start
 * and stop create and remove the controller's scheduler, depending on whether monitoring is
 * enabled. The second test works on the shared singleton controller, so it sets the config before
 * calling start.
 */
package com.dorreto.ssl.server.controller;

import com.dorreto.ssl.server.plugin.SSLSettingsServicePlugin;
import com.dorreto.ssl.shared.model.CertificateExpirationSnapshot;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.model.CertificateMonitoringConfig;
import com.solvelix.connect.model.Channel;

import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static com.dorreto.ssl.shared.model.CertificateExpirationSnapshot.Status.EXPIRED;
import static com.dorreto.ssl.shared.model.CertificateExpirationSnapshot.Status.VALID;
import static com.dorreto.ssl.shared.model.CertificateExpirationSnapshot.Status.WARNING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CertificateMonitoringControllerTest {
    /**
     * One fixed reference time feeds both the certificate dates and the snapshot, so the boundary
     * at exactly 30 days is not moved by the clock running between calls.
     */
    private final Date now = new Date();

    private CertificateExpirationSnapshot expiringIn(long ms) {
        CertificateInfo certificate = new CertificateInfo("a", "CN=a", "CN=a", now, new Date(now.getTime() + ms), "RSA", "2048", "SHA256withRSA", null, new String[0]);
        return CertificateMonitoringController.snapshot(new Channel("c", "C"), "Source", "s.JKS", certificate, 30, now);
    }

    @Test
    void certificatesAreClassifiedByTheWarningWindow() {
        // One millisecond beyond 30 days is VALID, while exactly 30 days is still WARNING, so the
        // edge of the window counts as inside it.
        assertEquals(VALID, expiringIn(TimeUnit.DAYS.toMillis(30) + 1).getStatus());
        CertificateExpirationSnapshot warning = expiringIn(TimeUnit.DAYS.toMillis(30));
        assertEquals(WARNING, warning.getStatus());
        assertEquals(30, warning.getDaysRemaining());
        // One hour past expiry must count as -1 day rather than 0, so days remaining round down,
        // not toward zero.
        CertificateExpirationSnapshot expired = expiringIn(-TimeUnit.HOURS.toMillis(1));
        assertEquals(EXPIRED, expired.getStatus());
        assertEquals(-1, expired.getDaysRemaining());
    }

    @Test
    void pluginStartSchedulesTheChecksWhileMonitoringIsOnAndStopEndsThem() throws Exception {
        CertificateMonitoringController controller = CertificateMonitoringController.getInstance();
        CertificateMonitoringConfig off = new CertificateMonitoringConfig();
        off.setEnabled(false);
        controller.updateConfig(off);
        SSLSettingsServicePlugin plugin = new SSLSettingsServicePlugin();

        plugin.start();
        // With monitoring disabled, start must leave the scheduler unset; enabling it through
        // updateConfig alone then creates the scheduler, without another start call.
        assertNull(controller.scheduler);
        controller.updateConfig(new CertificateMonitoringConfig());
        ScheduledExecutorService scheduled = controller.scheduler;
        assertNotNull(scheduled);

        plugin.stop();
        assertNull(controller.scheduler);
        assertTrue(scheduled.isShutdown());
    }
}
