package com.dorreto.ssl.shared.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Certificate expiration monitoring settings: whether the checks run and how often, how many days
 * before expiry a certificate is reported, and how the alerts are told (a server event in the
 * event log, the dashboard, e-mail to the recipients). A new instance holds the defaults.
 */
public class CertificateMonitoringConfig {
    public enum NotificationMethod { DASHBOARD, EMAIL }

    private boolean enabled = true;
    private int warningDays = 30;
    private int checkIntervalHours = 24;
    private boolean eventLogEnabled = true;
    private List<NotificationMethod> notificationMethods = new ArrayList<>(List.of(NotificationMethod.DASHBOARD));
    private List<String> emailRecipients = new ArrayList<>();

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getWarningDays() { return warningDays; }
    public void setWarningDays(int warningDays) { this.warningDays = warningDays; }
    public int getCheckIntervalHours() { return checkIntervalHours; }
    public void setCheckIntervalHours(int checkIntervalHours) { this.checkIntervalHours = checkIntervalHours; }
    public boolean isEventLogEnabled() { return eventLogEnabled; }
    public void setEventLogEnabled(boolean eventLogEnabled) { this.eventLogEnabled = eventLogEnabled; }
    public List<NotificationMethod> getNotificationMethods() { return notificationMethods; }
    public void setNotificationMethods(List<NotificationMethod> notificationMethods) { this.notificationMethods = notificationMethods; }
    public List<String> getEmailRecipients() { return emailRecipients; }
    public void setEmailRecipients(List<String> emailRecipients) { this.emailRecipients = emailRecipients; }
}
