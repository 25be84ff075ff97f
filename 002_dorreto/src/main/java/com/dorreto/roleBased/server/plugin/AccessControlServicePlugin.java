/*
 * Plugs role-based access control into the server's multi-factor authentication plugin point. At
 * startup it verifies the license, then initialises the RBAC service, its API provider and the
 * operation permission registry. Each authenticate overload is delegated to the MfaAuthController
 * singleton.
 */
package com.dorreto.roleBased.server.plugin;

import com.dorreto.roleBased.server.controllers.MfaAuthController;
import com.dorreto.roleBased.server.export.RbacApiProvider;
import com.dorreto.roleBased.server.license.LicenseCheck;
import com.dorreto.roleBased.server.registry.RbacRegistryProvider;
import com.dorreto.roleBased.server.service.RbacService;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.model.ExtensionPermission;
import com.solvelix.connect.model.LoginStatus;
import com.solvelix.connect.plugins.MultiFactorAuthenticationPlugin;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccessControlServicePlugin extends MultiFactorAuthenticationPlugin {
	private Logger logger = LogManager.getLogger(this.getClass());
	/**
	 * Fetched once when the plugin object is constructed, before init runs.
	 */
	private MfaAuthController mfaAuthController = MfaAuthController.getInstance();

	public AccessControlServicePlugin() {
		super();
	}

	@Override
	public String getPluginPointName() {
		return "Role-Based Access Control";
	}

	@Override
	public void start() {
		// do nothing
	}

	@Override
	public void stop() {
		// do nothing
	}

	@Override
	public void init(Properties properties) {
		// A failed license check throws out of init, so none of the services below get
		// initialised; the ClientException is rewrapped as a RuntimeException by the catch.
		try {
			if (!LicenseCheck.execute(getPluginPointName())) {
				throw new ClientException(
						getPluginPointName() + " - Unable to start plugin because of failed license check");
			}
		} catch (Exception e) {
			throw new RuntimeException("Failed to initialize " + getPluginPointName() + ": " + e.getMessage(), e);
		}
		RbacService.getInstance().init(properties);
		RbacApiProvider.init();
		// Registry init returns early if a registry already exists, so repeated init calls keep
		// the first registry.
		RbacRegistryProvider.init();
	}

	@Override
	public void update(Properties properties) {
		RbacService.getInstance().update(properties);
	}

	@Override
	public Properties getDefaultProperties() {
		return new Properties();
	}

	@Override
	public ExtensionPermission[] getExtensionPermissions() {
		return null;
	}

	@Override
	public LoginStatus authenticate(String username, LoginStatus primaryStatus) {
		// This two-argument form passes an empty server URL.
		return mfaAuthController.authenticate(username, primaryStatus, "");
	}

	@Override
	public LoginStatus authenticate(String username, LoginStatus primaryStatus, String serverURL) {
		return mfaAuthController.authenticate(username, primaryStatus, serverURL);
	}

	@Override
	public LoginStatus authenticate(String loginData) {
		return mfaAuthController.authenticate(loginData);
	}
}
