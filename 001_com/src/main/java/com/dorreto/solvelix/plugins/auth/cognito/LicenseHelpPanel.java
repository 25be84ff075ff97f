/*
 * Shows a fixed, bold red notice in a settings tab when the license cannot be verified.
 * CognitoSettingsPanelPlugin returns it from getSettingsPanel in place of the Cognito panel.
 */
package com.dorreto.solvelix.plugins.auth.cognito;

import com.solvelix.connect.client.ui.AbstractSettingsPanel;
import com.solvelix.connect.client.ui.UIConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class LicenseHelpPanel extends AbstractSettingsPanel {
    public LicenseHelpPanel(String tabName) {
        super(tabName);

        setLayout(new BorderLayout());
        setBackground(UIConstants.BACKGROUND_COLOR);

        // The "<html>" prefix makes the label honor the <br> breaks, and BorderLayout.NORTH pins
        // it to the top at its preferred height.
        JLabel errorLabel = new JLabel(
                "<html>We couldn\u2019t verify your license.<br>" +
                        "Please check your license details or internet connection, and contact support if the issue continues.<br>" +
                        "If the problem persists, contact Example Vendor at <b>support@vendor.example</b></html>"
        );
        errorLabel.setFont(errorLabel.getFont().deriveFont(Font.BOLD, 14f));
        errorLabel.setForeground(Color.RED);
        errorLabel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        add(errorLabel, BorderLayout.NORTH);
    }

    @Override
    public void doRefresh() {
        // No-op
    }

    /**
     * There is nothing to persist, so this always reports that no save took place.
     */
    @Override
    public boolean doSave() {
        return false;
    }
}
