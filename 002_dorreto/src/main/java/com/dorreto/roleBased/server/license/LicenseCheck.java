/*
 * Asks an installed license manager plugin, reached only by reflection, whether a given plugin
 * name is licensed; a missing plugin, a null provider or any exception all yield false.
 */
package com.dorreto.roleBased.server.license;

import com.solvelix.connect.server.controllers.ExtensionController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LicenseCheck {
	private static final Logger logger = LogManager.getLogger(LicenseCheck.class);
	private static final String LICENSE_MANAGER_PLUGIN = "Innovar License Manager Plugin";
	private static final String LICENSE_CHECK_API_PROVIDER = "com.dorreto.licensemanager.server.export.LicenseCheckApiProvider";

	private LicenseCheck() {
	}

	public static boolean execute(final String pluginName) {
		try {
			// If the license manager plugin is not listed in the plugin metadata, no check is
			// attempted and the answer is false.
			if (!ExtensionController.getInstance().getPluginMetaData().containsKey(LICENSE_MANAGER_PLUGIN)) {
				return false;
			}
			final Class<?> clazz = Class.forName(LICENSE_CHECK_API_PROVIDER);
			final Object provider = clazz.getMethod("getInstance").invoke(null);
			if (provider == null) {
				return false;
			}
			// Unboxing throws if check returns null, and the catch below turns that into false.
			final boolean result = (Boolean) clazz.getMethod("check", String.class).invoke(provider, pluginName);
			logger.info("Server-side license check for [{}]: {}", pluginName, result);
			return result;
		} catch (final Exception e) {
			logger.warn("Server-side license check failed for [{}]", pluginName, e);
			return false;
		}
	}
}
