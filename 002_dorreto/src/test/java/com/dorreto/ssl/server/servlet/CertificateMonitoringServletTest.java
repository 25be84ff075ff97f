/*
 * Drives the SSL settings servlet end to end through a logged-in client for certificate expiry
 * monitoring. It covers storing the config in the plugin properties, running a check, raising a
 * dashboard event and an email, and serving the alert page that the mailed link points to. A
 * loopback SMTP server, started once for the class, captures each sent mail into a queue, and the
 * host's SMTP settings are pointed at it. The monitoring controller is a singleton shared by all
 * tests, so each test starts from a default config and an empty mail queue.
 */
package com.dorreto.ssl.server.servlet;

import com.dorreto.ssl.server.controller.CertificateMonitoringController;
import com.dorreto.ssl.server.service.alert.CertAlertPageService;
import com.dorreto.ssl.shared.interfaces.SSLSettingsServletInterface;
import com.dorreto.ssl.shared.model.CertificateExpirationSnapshot;
import com.dorreto.ssl.shared.model.CertificateMonitoringConfig;
import com.dorreto.ssl.shared.model.CertificateMonitoringConfig.NotificationMethod;
import com.dorreto.ssl.shared.utilities.DateUtils;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.model.Channel;
import com.solvelix.connect.model.ServerEvent;
import com.solvelix.connect.plugins.ssl.SSLSettingsProperties;
import com.solvelix.connect.server.controllers.ChannelController;
import com.solvelix.connect.server.controllers.ConfigurationController;
import com.solvelix.connect.server.controllers.EventController;
import com.solvelix.connect.server.controllers.ExtensionController;

import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.subethamail.smtp.server.SMTPServer;

import static com.dorreto.test.Server.error;
import static com.dorreto.test.Server.login;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CertificateMonitoringServletTest {
    /**
     * Each entry is the recipient, a line break, then the raw message, so tests can check the
     * recipient with startsWith.
     */
    private static final BlockingQueue<String> mails = new LinkedBlockingQueue<>();
    private static SMTPServer smtp;
    private static Client client;
    private final CertificateMonitoringController controller = CertificateMonitoringController.getInstance();

    @BeforeAll
    static void startSmtpAndLogIn() throws Exception {
        // Port 0 lets the SMTP server take a free port; the port it actually got is then written
        // into the SMTP settings.
        smtp = SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress())
                .messageHandler((context, from, to, data) -> mails.add(to + "\n" + new String(data, StandardCharsets.UTF_8))).build();
        smtp.start();
        Properties settings = ConfigurationController.getInstance().getSmtpSettings();
        settings.setProperty("smtpHost", "127.0.0.1");
        settings.setProperty("smtpPort", String.valueOf(smtp.getPortAllocated()));
        ExtensionController.getInstance().registerServlet(SSLSettingsServletInterface.class, SSLSettingsServlet.class);
        // The servlet is registered before the client logs in and calls it; the login helper
        // creates user 61, named monitor, with password pw.
        client = login(61, "monitor");
    }

    @AfterAll
    static void stopSmtp() {
        smtp.stop();
    }

    @BeforeEach
    void defaults() throws Exception {
        // Resets the shared controller, since a test that disables monitoring would otherwise make
        // later checks fail with MONITORING_DISABLED.
        controller.updateConfig(new CertificateMonitoringConfig());
        mails.clear();
    }

    private static SSLSettingsServletInterface servlet() {
        return client.getServlet(SSLSettingsServletInterface.class);
    }

    @Test
    void configIsKeptWithThePluginPropertiesWithDefaults() throws Exception {
        Properties stored = ExtensionController.getInstance().getPluginProperties("SSL Settings");
        // Removing the stored config and then re-initialising shows that init falls back to the
        // default of 30 warning days.
        stored.remove("certificateMonitoringConfig");
        ExtensionController.getInstance().setPluginProperties("SSL Settings", stored);
        controller.init();
        assertEquals(30, JsonUtils.fromJson(servlet().getCertificateMonitoringConfig(), CertificateMonitoringConfig.class).getWarningDays());

        servlet().setCertificateMonitoringConfig("{\"warningDays\":10,\"notificationMethods\":[\"DASHBOARD\",\"EMAIL\"]}");
        // Re-reading from the plugin properties shows that the setter persisted the values rather
        // than only keeping them in memory.
        controller.init();
        assertEquals(10, controller.getConfig().getWarningDays());
        assertEquals(List.of(NotificationMethod.DASHBOARD, NotificationMethod.EMAIL), controller.getConfig().getNotificationMethods());
        // Malformed JSON must be refused with the INVALID_REQUEST code, which the error helper
        // reads from the ErrorResponse body.
        assertEquals("INVALID_REQUEST", error(() -> servlet().setCertificateMonitoringConfig("{warningDays")));
    }

    @Test
    void checkFindsTheConnectorCertificateAlertsByEventAndMailAndTheMailedLinkOpensThePage() throws Exception {
        String uid = JsonUtils.fromJson(servlet().createKeystore("monitored", "PKCS12", "changeit"), Map.class).get("uid").toString();
        servlet().createCertificate(uid, "soon", "CN=soon.test", "CN=soon.test", DateUtils.toIso8601(new Date()),
                DateUtils.toIso8601(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3))), "RSA", "2048", "SHA256withRSA", "changeit", Set.of());
        // The Source connector uses the system key store with the alias soon, which is what brings
        // this certificate into the check.
        SSLSettingsProperties ssl = new SSLSettingsProperties();
        ssl.setSslEnabled(true);
        ssl.setKeystoreSettingFromSystem(true);
        ssl.setKeystoreUid(uid);
        ssl.setMyCertificateAlias("soon");
        Channel channel = new Channel("monitored-1", "Monitored");
        channel.getConnectorProperties().put("Source", ssl);
        ChannelController.getInstance().updateChannel(channel);
        CertificateMonitoringConfig config = new CertificateMonitoringConfig();
        config.setNotificationMethods(List.of(NotificationMethod.DASHBOARD, NotificationMethod.EMAIL));
        config.setEmailRecipients(List.of("ops@example.test"));
        servlet().setCertificateMonitoringConfig(JsonUtils.toJson(config));

        // The check result can hold other certificates, so the entry is picked by its alias.
        CertificateExpirationSnapshot found = JsonUtils.fromJsonList(servlet().performCertificateCheck(), CertificateExpirationSnapshot.class).stream()
                .filter(s -> "soon".equals(s.getAlias())).findFirst().orElseThrow();
        assertEquals(CertificateExpirationSnapshot.Status.WARNING, found.getStatus());
        // The certificate had three days left when it was created, and slightly less remains by
        // the time of the check. Rounding down gives 2, which is inside the 30-day window, hence
        // WARNING.
        assertEquals(2, found.getDaysRemaining());
        assertTrue(servlet().getCertificateAlerts().contains("\"alias\":\"soon\""));
        assertTrue(servlet().getAllSnapshots().contains("\"alias\":\"soon\""));
        assertTrue(Long.parseLong(servlet().getLastScanTime()) <= System.currentTimeMillis());
        // DASHBOARD alerts show up as server events at WARNING level that carry the alias as an
        // attribute.
        assertTrue(EventController.getInstance().getEvents().stream().anyMatch(e -> e.getLevel() == ServerEvent.Level.WARNING && "soon".equals(e.getAttributes().get("alias"))));

        // The mail may be sent after the check returns, so the test waits up to 30 seconds for it;
        // if none arrives, the test fails.
        String mail = mails.poll(30, TimeUnit.SECONDS);
        assertTrue(mail.startsWith("ops@example.test") && mail.contains("soon"), mail);
        Matcher link = Pattern.compile("Details: (\\S+)").matcher(mail);
        assertTrue(link.find());
        URI uri = URI.create(link.group(1));
        // The token value is cut out of the link's query and URL-decoded before it is passed back.
        String token = URLDecoder.decode(uri.getRawQuery().replaceAll("token=([^&]+).*", "$1"), StandardCharsets.UTF_8);
        // A client that never logged in must still get the page. It shows the certificate only
        // when both the token and the recipient address match, and otherwise reads Link not valid.
        SSLSettingsServletInterface anonymous = new Client().getServlet(SSLSettingsServletInterface.class);
        assertTrue(anonymous.getCertAlertPage(token, "ops@example.test").contains("CN=soon.test"));
        assertTrue(anonymous.getCertAlertPage(token, "other@example.test").contains("Link not valid"));
        assertTrue(anonymous.getCertAlertPage("unknown", "ops@example.test").contains("Link not valid"));

        // Installing the web app writes an index.html under the mailed link's path. That file must
        // embed the REST path of getCertAlertPage, built from the Path annotations on the
        // interface and the method, so a renamed endpoint breaks this test.
        CertAlertPageService.getInstance().installWar();
        String page = Files.readString(Paths.get(ConfigurationController.getInstance().getBaseDir(), "webapps", uri.getPath(), "index.html"));
        assertTrue(page.contains(SSLSettingsServletInterface.class.getAnnotation(Path.class).value()
                + SSLSettingsServletInterface.class.getMethod("getCertAlertPage", String.class, String.class).getAnnotation(Path.class).value()));
    }

    @Test
    void checkIsRefusedWhileMonitoringIsOff() throws Exception {
        CertificateMonitoringConfig off = new CertificateMonitoringConfig();
        off.setEnabled(false);
        controller.updateConfig(off);
        // A check requested while monitoring is disabled is refused with the MONITORING_DISABLED
        // code.
        assertEquals("MONITORING_DISABLED", error(() -> servlet().performCertificateCheck()));
    }

    @Test
    void testEmailGoesOutThroughTheSmtpSettings() throws Exception {
        // Recipients are passed as a JSON array; an empty array is refused with INVALID_REQUEST.
        assertTrue(servlet().sendTestEmail("[\"admin@example.test\"]").contains("SUCCESS"));
        assertTrue(mails.poll(30, TimeUnit.SECONDS).startsWith("admin@example.test"));
        assertEquals("INVALID_REQUEST", error(() -> servlet().sendTestEmail("[]")));
    }
}
