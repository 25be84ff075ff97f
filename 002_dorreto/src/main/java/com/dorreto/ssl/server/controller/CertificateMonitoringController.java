/*
 * Scans the certificates behind every SSL-enabled connector of every channel, rates each one
 * against the configured warning days, and raises alerts. performCheck walks the channels and
 * connectors, scan reads the key store and trust store certificates through SSLManagerService, and
 * snapshot rates each certificate. The snapshot map, the alert list and the last scan time are
 * then updated under the instance lock, after which notifyAlerts sends server events and e-mail.
 * init loads the config and updateConfig replaces it. start, stop and updateConfig all go through
 * reschedule, which replaces the single daemon thread that calls performCheck on the interval.
 */
package com.dorreto.ssl.server.controller;

import com.dorreto.ssl.server.exception.MonitoringDisabledException;
import com.dorreto.ssl.server.service.SSLManagerService;
import com.dorreto.ssl.server.service.alert.CertificateEmailService;
import com.dorreto.ssl.shared.model.CertificateExpirationSnapshot;
import com.dorreto.ssl.shared.model.CertificateExpirationSnapshot.Status;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.model.CertificateMonitoringConfig;
import com.dorreto.ssl.shared.utilities.DateUtils;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.solvelix.connect.model.Channel;
import com.solvelix.connect.model.ServerEvent;
import com.solvelix.connect.plugins.ssl.SSLSettingsProperties;
import com.solvelix.connect.server.controllers.ChannelController;
import com.solvelix.connect.server.controllers.ControllerFactory;
import com.solvelix.connect.server.controllers.ExtensionController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks the certificates that the SSL-enabled connectors of the channels use against the warning
 * window, keeps the snapshots and alerts, tells of the alerts by server event and e-mail, and runs
 * the check on the configured interval. The config is kept with the plug-in's stored properties.
 */
public class CertificateMonitoringController {
    /**
     * Key of the JSON config inside the SSL Settings plug-in's properties.
     */
    private static final String CONFIG_PROPERTY = "certificateMonitoringConfig";
    private static final String PLUGIN_NAME = "SSL Settings";
    private static final long DAY_MS = TimeUnit.DAYS.toMillis(1);
    private static final CertificateMonitoringController instance = new CertificateMonitoringController();

    private final Logger logger = LogManager.getLogger(getClass());
    /**
     * Keyed by channel id/connector/store uid/alias and guarded by the instance lock. A later scan
     * replaces an entry with the same key. Entries no later scan produces stay as they were.
     */
    private final Map<String, CertificateExpirationSnapshot> snapshots = new LinkedHashMap<>();
    /**
     * Volatile so getConfig and performCheck read the latest config without taking the lock.
     */
    private volatile CertificateMonitoringConfig config = new CertificateMonitoringConfig();
    /**
     * Replaced whole by each scan and never changed in place, so getAlerts can hand it out without
     * locking. It is empty before the first scan.
     */
    private volatile List<CertificateExpirationSnapshot> alerts = Collections.emptyList();
    /**
     * Null until the first scan. reschedule uses it to time the first run.
     */
    private volatile Date lastScanTime;
    /**
     * started and scheduler are read and written only inside synchronized methods.
     */
    private boolean started;
    ScheduledExecutorService scheduler;

    public static CertificateMonitoringController getInstance() {
        return instance;
    }

    /** Reads the stored config; the defaults hold when none is stored. */
    public void init() throws Exception {
        // Properties.getProperty gives null for an absent key, and that case keeps the defaults.
        String json = ExtensionController.getInstance().getPluginProperties(PLUGIN_NAME).getProperty(CONFIG_PROPERTY);
        config = json == null ? new CertificateMonitoringConfig() : JsonUtils.fromJson(json, CertificateMonitoringConfig.class);
    }

    public CertificateMonitoringConfig getConfig() {
        return config;
    }

    /** Stores the config and schedules the checks anew by it. */
    public synchronized void updateConfig(CertificateMonitoringConfig newConfig) throws Exception {
        // Checked before anything is stored, so a rejected config changes neither the stored
        // properties nor the schedule. An interval of 0 hours would make a zero period, which
        // scheduleAtFixedRate rejects.
        if (newConfig.getCheckIntervalHours() < 1 || newConfig.getWarningDays() < 0) {
            throw new IllegalArgumentException("The check interval must be at least one hour and the warning days not negative.");
        }
        Properties properties = new Properties();
        properties.setProperty(CONFIG_PROPERTY, JsonUtils.toJson(newConfig));
        synchronized (SSLManagerService.getInstance()) { // the lock under which save() rewrites the plug-in's properties whole
            ExtensionController.getInstance().setPluginProperties(PLUGIN_NAME, properties, true);
        }
        // Set only after storing succeeds. If storing throws, the old config and schedule stay.
        config = newConfig;
        reschedule();
    }

    /**
     * start and stop only flip started and leave the rest to reschedule. After stop, no scheduler
     * is left running.
     */
    public synchronized void start() {
        started = true;
        reschedule();
    }

    public synchronized void stop() {
        started = false;
        reschedule();
    }

    /** Cancels the scheduled checks and, while started with monitoring on, schedules them by the config; the first runs once an interval has passed since the last scan. */
    private void reschedule() {
        if (scheduler != null) {
            // shutdownNow also tries to interrupt a check that is running at that moment.
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (!started || !config.isEnabled()) {
            return;
        }
        long interval = TimeUnit.HOURS.toMillis(config.getCheckIntervalHours());
        // Example: with a 24 h interval and the last scan 20 h ago, the delay is 4 h. With the
        // last scan 30 h ago the sum is negative and is clamped to 0, so the check runs at once,
        // as it also does when no scan has happened yet.
        long delay = lastScanTime == null ? 0 : Math.max(0, lastScanTime.getTime() + interval - System.currentTimeMillis());
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "certificate-monitoring");
            // A daemon thread, so the scheduler does not keep the JVM alive.
            thread.setDaemon(true);
            return thread;
        });
        scheduler.scheduleAtFixedRate(() -> {
            // Every exception is caught and logged, because scheduleAtFixedRate stops all later
            // runs of a task that throws.
            try {
                performCheck();
            } catch (Exception e) {
                logger.error("Scheduled certificate check failed", e);
            }
        }, delay, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs one full scan on the calling thread and returns every snapshot found, alerts included.
     */
    public List<CertificateExpirationSnapshot> performCheck() throws MonitoringDisabledException {
        // Read once, so one scan takes the enabled flag, the warning days and the notification
        // settings from the same config even if updateConfig runs meanwhile.
        CertificateMonitoringConfig current = config;
        if (!current.isEnabled()) {
            throw new MonitoringDisabledException("Certificate monitoring is disabled.");
        }
        Date now = new Date();
        List<CertificateExpirationSnapshot> found = new ArrayList<>();
        for (Channel channel : ChannelController.getInstance().getChannels(null)) {
            channel.getConnectorProperties().forEach((connector, properties) -> {
                // Connectors whose properties are not SSLSettingsProperties, or whose SSL is off,
                // are skipped.
                if (properties instanceof SSLSettingsProperties && ((SSLSettingsProperties) properties).isSslEnabled()) {
                    scan(found, channel, connector, (SSLSettingsProperties) properties, current.getWarningDays(), now);
                }
            });
        }
        // The alerts are the snapshots rated EXPIRED or WARNING.
        List<CertificateExpirationSnapshot> newAlerts = found.stream().filter(s -> s.getStatus() != Status.VALID).collect(Collectors.toList());
        // The scan itself runs without the lock. Only the shared-state updates hold it, so
        // getAllSnapshots, which takes the same lock, never sees half of a scan's entries.
        synchronized (this) {
            // Example: channel id c1, connector Source, store my.JKS and alias mycert give the key
            // c1/Source/my.JKS/mycert.
            found.forEach(s -> snapshots.put(String.join("/", s.getChannelId(), s.getConnectorName(), s.getStoreUid(), s.getAlias()), s));
            alerts = newAlerts;
            lastScanTime = now;
        }
        // Runs after the lock is released, so slow event or e-mail delivery does not block readers
        // of the snapshots.
        notifyAlerts(current, newAlerts);
        return found;
    }

    public List<CertificateExpirationSnapshot> getAlerts() {
        return alerts;
    }

    public synchronized List<CertificateExpirationSnapshot> getAllSnapshots() {
        return new ArrayList<>(snapshots.values());
    }

    public Date getLastScanTime() {
        return lastScanTime;
    }

    /** Expired once the expiry has passed, WARNING when it falls within the warning days, else VALID. */
    static CertificateExpirationSnapshot snapshot(Channel channel, String connector, String storeUid, CertificateInfo certificate, int warningDays, Date now) {
        // Milliseconds left until expiry, negative once the certificate has expired.
        long left = certificate.getExpiredDate().getTime() - now.getTime();
        CertificateExpirationSnapshot snapshot = new CertificateExpirationSnapshot();
        snapshot.setChannelId(channel.getId());
        snapshot.setChannelName(channel.getName());
        snapshot.setConnectorName(connector);
        snapshot.setStoreUid(storeUid);
        snapshot.setAlias(certificate.getAlias());
        snapshot.setSubject(certificate.getSubject());
        snapshot.setExpirationDate(certificate.getExpiredDate());
        // floorDiv rounds down, so a certificate that expired one hour ago gets -1 days and one
        // with 1.5 days left gets 1.
        snapshot.setDaysRemaining(Math.floorDiv(left, DAY_MS));
        // Example with 30 warning days: 0 ms or less left is EXPIRED, 10 days left is WARNING,
        // exactly 30 days left is still WARNING, and 30 days plus 1 ms is VALID. The int times
        // long product is computed as a long.
        snapshot.setStatus(left <= 0 ? Status.EXPIRED : left <= warningDays * DAY_MS ? Status.WARNING : Status.VALID);
        return snapshot;
    }

    /** The connector's own certificate (or its whole key store without an alias) and its trusted certificates. */
    private void scan(List<CertificateExpirationSnapshot> found, Channel channel, String connector, SSLSettingsProperties ssl, int warningDays, Date now) {
        SSLManagerService service = SSLManagerService.getInstance();
        try {
            String keystoreUid = ssl.getKeystoreUid();
            // The key store is read only when the connector's key store setting is from the system
            // and names a uid.
            if (ssl.isKeystoreSettingFromSystem() && StringUtils.isNotBlank(keystoreUid)) {
                String alias = ssl.getMyCertificateAlias();
                // A blank alias lists every certificate of the key store, otherwise only the named
                // one. A null entry, as for an alias the store no longer holds, is logged and
                // skipped.
                List<CertificateInfo> certificates = StringUtils.isBlank(alias) ? service.getAllCertificates(keystoreUid)
                        : Collections.singletonList(service.getCertificate(keystoreUid, alias));
                if (certificates.contains(null)) {
                    logger.warn("Channel {} connector {}: key store {} no longer holds certificate {}", channel.getName(), connector, keystoreUid, alias);
                }
                certificates.stream().filter(Objects::nonNull).forEach(c -> found.add(snapshot(channel, connector, keystoreUid, c, warningDays, now)));
            }
            String truststoreUid = ssl.getTruststoreUid();
            if (ssl.isTruststoreSettingFromSystem() && StringUtils.isNotBlank(truststoreUid)) {
                // Every trusted certificate is checked, and each snapshot carries the trust
                // store's uid.
                service.getAllTrustedCertificates(truststoreUid).forEach(c -> found.add(snapshot(channel, connector, truststoreUid, c, warningDays, now)));
            }
        } catch (Exception e) {
            logger.warn("Could not read the certificates of channel {} connector {}: {}", channel.getName(), connector, e.getMessage());
        }
    }

    private void notifyAlerts(CertificateMonitoringConfig current, List<CertificateExpirationSnapshot> newAlerts) {
        if (newAlerts.isEmpty()) {
            return;
        }
        // Each alert becomes one server event: ERROR if expired, else WARNING, with the
        // certificate's details as attributes.
        if (current.isEventLogEnabled()) {
            String serverId = ControllerFactory.getFactory().createConfigurationController().getServerId();
            for (CertificateExpirationSnapshot alert : newAlerts) {
                Map<String, String> attributes = new LinkedHashMap<>();
                attributes.put("channel", alert.getChannelName());
                attributes.put("connector", alert.getConnectorName());
                attributes.put("store", alert.getStoreUid());
                attributes.put("alias", alert.getAlias());
                attributes.put("subject", alert.getSubject());
                attributes.put("expires", DateUtils.toIso8601(alert.getExpirationDate()));
                attributes.put("daysRemaining", String.valueOf(alert.getDaysRemaining()));
                boolean expired = alert.getStatus() == Status.EXPIRED;
                ControllerFactory.getFactory().createEventController().dispatchEvent(new ServerEvent(serverId,
                        expired ? "Certificate expired" : "Certificate expiring", expired ? ServerEvent.Level.ERROR : ServerEvent.Level.WARNING,
                        ServerEvent.Outcome.SUCCESS, attributes));
            }
        }
        // E-mail is sent only when EMAIL is among the notification methods and there is at least
        // one recipient. All alerts are passed in one call.
        if (current.getNotificationMethods() != null && current.getNotificationMethods().contains(CertificateMonitoringConfig.NotificationMethod.EMAIL)
                && current.getEmailRecipients() != null && !current.getEmailRecipients().isEmpty()) {
            try {
                CertificateEmailService.getInstance().sendAlertEmail(current.getEmailRecipients(), newAlerts);
            } catch (Exception e) {
                logger.error("Could not send the certificate alert e-mail", e);
            }
        }
    }
}
