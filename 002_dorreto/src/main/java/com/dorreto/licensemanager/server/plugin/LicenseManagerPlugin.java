/*
 * Keeps a license cache fresh for the plugin host. init runs one refresh at once, and start then
 * repeats it every 24 hours from the next local midnight on a single background thread, which stop
 * shuts down. Both init and start catch every Throwable and only log it, so a licensing failure
 * never reaches the host from these calls.
 */
package com.dorreto.licensemanager.server.plugin;

import com.dorreto.licensemanager.server.service.LicenseCheckService;
import com.solvelix.connect.model.ExtensionPermission;
import com.solvelix.connect.plugins.ServicePlugin;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseManagerPlugin implements ServicePlugin {

    private final Logger logger = LogManager.getLogger(this.getClass());

    private ScheduledExecutorService scheduler;

    @Override
    public String getPluginPointName() {
        return "Innovar License Manager Plugin";
    }

    @Override
    public void start() {
        try {
            // The scheduler is kept in a field so stop can reach it; it is created here, so stop
            // does nothing before start has run.
            scheduler = Executors.newSingleThreadScheduledExecutor();
            long initialDelay = computeInitialDelayToMidnight();
            long oneDay = TimeUnit.DAYS.toMillis(1);
            // Runs are a fixed 24 hours apart, so after a daylight-saving change they fall an hour
            // off local midnight; as with any scheduleAtFixedRate task, an exception thrown by
            // refreshLicense cancels all later runs.
            scheduler.scheduleAtFixedRate(
                () -> LicenseCheckService.getInstance().refreshLicense(),
                initialDelay, oneDay, TimeUnit.MILLISECONDS
            );
        } catch (Throwable t) {
            logger.error("Failed to start License Manager daily refresh scheduler", t);
        }
    }

    @Override
    public void stop() {
        if (scheduler != null) {
            // shutdownNow interrupts a refresh in progress and drops the pending daily runs; the
            // null check covers stop without a successful start.
            scheduler.shutdownNow();
        }
    }

    @Override
    public void init(Properties properties) {
        logger.info("License Manager Plugin initialized");
        try {
            LicenseCheckService.getInstance().refreshLicense();
        } catch (Throwable t) {
            logger.error("Initial license cache refresh failed", t);
        }
    }

    @Override
    public void update(Properties properties) {
    }

    @Override
    public Properties getDefaultProperties() {
        return new Properties();
    }

    @Override
    public ExtensionPermission[] getExtensionPermissions() {
        return new ExtensionPermission[0];
    }

    private long computeInitialDelayToMidnight() {
        // Example: at 22:30 local time the next midnight is 1.5 hours away, giving 5,400,000 ms;
        // atStartOfDay picks the first valid instant on days when midnight itself is skipped.
        ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
        ZonedDateTime nextMidnight = now.toLocalDate().plusDays(1).atStartOfDay(ZoneId.systemDefault());
        return Duration.between(now, nextMidnight).toMillis();
    }
}
