/*
 * Shows a fixed, bold red message in a settings panel saying the license could not be verified and
 * whom to contact; it holds no data, so refresh does nothing and save reports false.
 */
package com.dorreto.roleBased.client.license;

import com.solvelix.connect.client.ui.AbstractSettingsPanel;
import com.solvelix.connect.client.ui.UIConstants;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LicenseHelpPanel extends AbstractSettingsPanel {

	private JLabel errorLabel;

	public LicenseHelpPanel(String tabName) {
		super(tabName);
		// initComponents must run first because initLayout adds the label it creates.
		initComponents();
		initLayout();
	}

	private void initComponents() {

		setBackground(UIConstants.BACKGROUND_COLOR);

		errorLabel = new JLabel(
			"<html>We couldn’t verify your license.<br>Please check your license details or internet connection, and contact support if the issue continues.<br>" +
			"If the problem persists, contact Acme Corp at <b>support@vendor.example</b></html>"
		);
		errorLabel.setFont(errorLabel.getFont().deriveFont(Font.BOLD, 14));
		errorLabel.setForeground(Color.RED);
	}

	private void initLayout() {
		setLayout(new MigLayout("hidemode 3, novisualpadding, insets 12", "[grow]"));

		// hidemode 3 lets hidden components take no space; the first column is 100 px wide,
		// right-aligned and holds only an empty spacer, so the message sits indented beside it.
		JPanel contentPanel = new JPanel(new MigLayout("hidemode 3, novisualpadding, insets 0", "[100,right][grow]"));
		contentPanel.setBackground(UIConstants.BACKGROUND_COLOR);
		contentPanel.add(new JLabel("")); // Spacer
		contentPanel.add(errorLabel, "gapleft 12, wrap");

		add(contentPanel, "grow");
	}

	@Override
	public void doRefresh() {
	}

	@Override
	public boolean doSave() {
		return false;
	}

}
