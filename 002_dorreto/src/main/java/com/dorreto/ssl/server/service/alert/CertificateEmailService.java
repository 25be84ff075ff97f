/*
 * Builds plain-text alert messages and sends them over SMTP, reading the host's SMTP settings
 * again on every send. sendAlertEmail formats the alert list once. Then, for each recipient, it
 * gets a fresh token from CertAlertPageService and sends a separate message, so each link carries
 * only that recipient's token and address. send builds a new mail session per call. sendTestEmail
 * lets failures reach its caller, while sendAlertEmail logs each failed recipient and goes on to
 * the next.
 */
package com.dorreto.ssl.server.service.alert;

import com.dorreto.ssl.shared.model.CertificateExpirationSnapshot;
import com.dorreto.ssl.shared.utilities.DateUtils;
import com.solvelix.connect.server.controllers.ConfigurationController;
import com.solvelix.connect.server.controllers.ControllerFactory;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Sends the test e-mail and the certificate alert e-mails through the server's SMTP settings. */
public class CertificateEmailService {
    private static final CertificateEmailService instance = new CertificateEmailService();
    private final Logger logger = LogManager.getLogger(getClass());

    public static CertificateEmailService getInstance() {
        return instance;
    }

    /**
     * All recipients share one message here. A missing SMTP host surfaces as
     * IllegalStateException, and a bad address or a delivery error surfaces as MessagingException.
     */
    public void sendTestEmail(List<String> recipients) throws MessagingException {
        send(recipients, "SSL Settings test e-mail",
                "This test e-mail from the SSL Settings certificate monitoring shows that its alerts can reach you.");
    }

    /** One e-mail to each recipient, listing the alerts and a link to the alert page with a token for that recipient; one that fails is logged. */
    public void sendAlertEmail(List<String> recipients, List<CertificateExpirationSnapshot> alerts) {
        StringBuilder list = new StringBuilder();
        for (CertificateExpirationSnapshot alert : alerts) {
            list.append("- ").append(alert.getChannelName()).append(" / ").append(alert.getConnectorName()).append(": ")
                    .append(alert.getAlias()).append(" (").append(alert.getSubject()).append(") ")
                    .append(alert.getStatus() == CertificateExpirationSnapshot.Status.EXPIRED ? "expired on " : "expires on ")
                    .append(DateUtils.toIso8601(alert.getExpirationDate())).append('\n');
        }
        String serverUrl = ControllerFactory.getFactory().createConfigurationController().getServerUrl();
        for (String recipient : recipients) {
            try {
                // Both query values are URL-encoded, so an '@' in the address becomes %40 and the
                // page's query string parses cleanly.
                String link = serverUrl + "/" + CertAlertPageService.WEB_APP + "/?token="
                        + URLEncoder.encode(CertAlertPageService.getInstance().createToken(recipient), StandardCharsets.UTF_8)
                        + "&email=" + URLEncoder.encode(recipient, StandardCharsets.UTF_8);
                // The count is the number of alerts, so two alerts give "2 certificate(s)".
                send(List.of(recipient), "Certificate expiration alert", alerts.size()
                        + " certificate(s) used by SSL-enabled connectors expire soon or have expired:\n\n" + list + "\nDetails: " + link + "\n");
            } catch (Exception e) {
                logger.error("Could not send the certificate alert e-mail to {}", recipient, e);
            }
        }
    }

    private void send(List<String> recipients, String subject, String text) throws MessagingException {
        ConfigurationController configurationController = ControllerFactory.getFactory().createConfigurationController();
        Properties smtp = configurationController.getSmtpSettings();
        if (StringUtils.isBlank(smtp.getProperty("smtpHost"))) {
            throw new IllegalStateException("No SMTP server is configured.");
        }
        Properties properties = new Properties();
        properties.put("mail.smtp.host", smtp.getProperty("smtpHost"));
        // The port falls back to 25 when it is not set. The 10,000 ms connect and read timeouts
        // keep an unresponsive server from blocking the caller without limit.
        properties.put("mail.smtp.port", smtp.getProperty("smtpPort", "25"));
        properties.put("mail.smtp.connectiontimeout", "10000");
        properties.put("mail.smtp.timeout", "10000");
        String username = smtp.getProperty("smtpUsername");
        Authenticator authenticator = null;
        // Authentication is switched on only when the username is not blank. The password is
        // looked up when the server asks for it and is null if it is not set.
        if (StringUtils.isNotBlank(username)) {
            properties.put("mail.smtp.auth", "true");
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(username, smtp.getProperty("smtpPassword"));
                }
            };
        }
        MimeMessage message = new MimeMessage(Session.getInstance(properties, authenticator));
        message.setFrom(new InternetAddress(smtp.getProperty("smtpFrom", "noreply@localhost")));
        // Recipients are joined with commas and parsed as one list. A malformed entry makes
        // InternetAddress.parse throw AddressException, which is a MessagingException.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(String.join(",", recipients)));
        message.setSubject(subject);
        message.setText(text, "UTF-8");
        message.setSentDate(new Date());
        Transport.send(message);
    }
}
