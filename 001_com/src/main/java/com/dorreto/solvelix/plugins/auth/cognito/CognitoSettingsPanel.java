/*
 * Settings tab for Cognito sign-in: it loads the plugin's properties from the server into radio
 * buttons, text fields and a region list, and writes them back on save. Loading and saving each
 * run on a SwingWorker. The worker thread makes the server call, and done() runs on the event
 * thread, where it applies the result and ends the frame's busy indicator. getProperties is the
 * single place that turns the widgets into a Properties map; both saving and Test Connection use
 * it. The Enable Yes/No buttons decide whether every other input can be edited.
 */
package com.dorreto.solvelix.plugins.auth.cognito;

import com.solvelix.connect.client.ui.AbstractSettingsPanel;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.components.SolvelixButton;
import com.solvelix.connect.client.ui.components.SolvelixComboBox;
import com.solvelix.connect.client.ui.components.SolvelixPasswordField;
import com.solvelix.connect.client.ui.components.SolvelixRadioButton;
import com.solvelix.connect.client.ui.components.SolvelixTextField;
import com.solvelix.connect.plugins.SettingsPanelPlugin;
import com.solvelix.connect.util.ConnectionTestResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import software.amazon.awssdk.regions.Region;

public class CognitoSettingsPanel extends AbstractSettingsPanel {

    /**
     * Property keys shared by setProperties, getProperties and the server round trip. Renaming one
     * changes which server property is read and written.
     */
    public static final String COGNITO_APP_ID = "cognito.app_client_id";
    public static final String COGNITO_FALLBACK_TO_LOCAL = "cognito.fallback-to-local-authentication";
    public static final String COGNITO_AWS_CLIENT_ID = "cognito.aws_client_id";
    public static final String COGNITO_AWS_CLIENT_SECRET = "cognito.aws_client_secret";
    public static final String COGNITO_AWS_REGION = "cognito.aws_region";
    public static final String COGNITO_USERPOOL_ID = "cognito.userpool_id";
    public static final String COGNITO_ENABLED = "cognito.enabled";

    public static final String PLUGIN_NAME = "Cognito Authenticator";

    /**
     * The shared application frame, captured at construction and used for Save state and the test
     * dialogs. The workers reach the frame through getFrame() instead.
     */
    private Frame parent;
    private SettingsPanelPlugin plugin = null;
    private JPanel settingsPanel;
    private JLabel enableLabel;
    private SolvelixRadioButton enableYesSolvelixRB;
    private SolvelixRadioButton enableNoSolvelixRB;

    private JLabel fallbackLabel;
    private SolvelixRadioButton fallbackYesSolvelixRB;
    private SolvelixRadioButton fallbackNoSolvelixRB;

    private SolvelixButton testConnectionSolvelixButton;

    private JLabel userpoolIdLabel;
    private SolvelixTextField userpoolIdSolvelixTextField;

    private JLabel appIdLabel;
    private SolvelixTextField appIdSolvelixTextField;

    private JLabel awsRegionLabel;
    private SolvelixComboBox regionComboBox;

    private JLabel awsAccessIdLabel;
    private SolvelixTextField awsAccessIdSolvelixTextField;

    private JLabel awsAccessKeyLabel;
    private SolvelixPasswordField awsAccessKeySolvelixPasswordField;


    public CognitoSettingsPanel(String tabName, SettingsPanelPlugin plugin) {
        super(tabName);
        parent = PlatformUI.SOLVELIX_FRAME;
        this.plugin = plugin;
        // Must run before initLayout, which adds the components created here; adding a null
        // component to a Swing container throws.
        initComponents();
        initLayout();
    }

    @Override
    public void doRefresh() {
        // When the frame's alertRefresh check returns true, the reload is abandoned and the fields
        // keep their current values.
        if (PlatformUI.SOLVELIX_FRAME.alertRefresh()) {
            return;
        }

        // The returned id is handed to stopWorking in done(), so the indicator is cleared whether
        // the load succeeds or fails.
        String workingId = getFrame().startWorking("Loading " + getTabName() + " properties...");

        // This is filled on the worker thread and read in done(), which runs only after
        // doInBackground returns. If the fetch yields null, done() still applies the empty map,
        // which resets every field to its default; if it fails, the fields keep their values.
        final Properties serverProperties = new Properties();

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            // Set on the worker thread and read in done(); SwingWorker runs done() only after
            // doInBackground has returned.
            private boolean failed;

            @Override
            public Void doInBackground() {
                try {
                    Properties propertiesFromServer = plugin.getPropertiesFromServer();
                    if (propertiesFromServer != null) {
                        serverProperties.putAll(propertiesFromServer);
                    }
                } catch (Exception e) {
                    failed = true;
                    // The exception is reported here and not rethrown, so done() still runs and
                    // clears the busy indicator.
                    getFrame().alertThrowable(getFrame(), e);
                }

                return null;
            }

            @Override
            public void done() {
                if (!failed) {
                    setProperties(serverProperties);
                }
                getFrame().stopWorking(workingId);
            }
        };

        worker.execute();
    }

    /**
     * Text fields whose key is absent are cleared. Fallback and Enabled go to No unless the value
     * is "true" in any letter case, so "TRUE" selects Yes and "yes" selects No. An absent region
     * key leaves the current selection as it was.
     */
    public void setProperties(Properties properties) {
        if (Boolean.parseBoolean(properties.getProperty(COGNITO_FALLBACK_TO_LOCAL))) {
            fallbackYesSolvelixRB.setSelected(true);
        } else {
            fallbackNoSolvelixRB.setSelected(true);
        }
        if (properties.getProperty(COGNITO_APP_ID) != null) {
            appIdSolvelixTextField.setText(properties.getProperty(COGNITO_APP_ID));
        } else {
            appIdSolvelixTextField.setText("");
        }
        if (properties.getProperty(COGNITO_AWS_CLIENT_ID) != null) {
            awsAccessIdSolvelixTextField.setText(properties.getProperty(COGNITO_AWS_CLIENT_ID));
        } else {
            awsAccessIdSolvelixTextField.setText("");
        }
        if (properties.getProperty(COGNITO_AWS_CLIENT_SECRET) != null) {
            awsAccessKeySolvelixPasswordField.setText(properties.getProperty(COGNITO_AWS_CLIENT_SECRET));
        } else {
            awsAccessKeySolvelixPasswordField.setText("");
        }
        if (properties.getProperty(COGNITO_USERPOOL_ID) != null) {
            userpoolIdSolvelixTextField.setText(properties.getProperty(COGNITO_USERPOOL_ID));
        } else {
            userpoolIdSolvelixTextField.setText("");
        }
        if (properties.getProperty(COGNITO_AWS_REGION) != null) {
            regionComboBox.setSelectedItem(properties.getProperty(COGNITO_AWS_REGION));
        }
        // Applied after the values are loaded. Calling setSelected from code fires no ActionEvent,
        // so the radio listeners do not run and enableFields has to be called here directly.
        if (Boolean.parseBoolean(properties.getProperty(COGNITO_ENABLED))) {
            enableYesSolvelixRB.setSelected(true);
            enableFields(true);
        } else {
            enableNoSolvelixRB.setSelected(true);
            enableFields(false);
        }
        repaint();
        // The fields now match what was loaded, so Save starts out disabled.
        parent.setSaveEnabled(false);
    }

    @Override
    public boolean doSave() {
        if (!validateFields()) {
            return false;
        }

        String workingId = getFrame().startWorking("Saving " + getTabName() + " properties...");

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            private boolean failed;

            @Override
            public Void doInBackground() {
                try {
                    // All widget values are gathered into one Properties map and sent in a single
                    // call. On error, the only effect is that failed is set, which keeps Save
                    // enabled.
                    plugin.setPropertiesToServer(getProperties());
                } catch (Exception e) {
                    failed = true;
                    getFrame().alertThrowable(getFrame(), e);
                }

                return null;
            }

            @Override
            public void done() {
                // Runs whether or not the server call succeeded; Save stays enabled after a failure.
                if (!failed) {
                    setSaveEnabled(false);
                }
                getFrame().stopWorking(workingId);
            }
        };

        worker.execute();

        // Returns true once the background save has started, not when it finishes; a server
        // failure surfaces later as an alert and is not reflected in this value.
        return true;
    }
    private boolean validateFields() {
       return true;
    }

    /**
     * Neither Enable radio button is included, so the user can always switch Cognito back on.
     * Labels are also left enabled. Callers are the Enable radio listeners and setProperties.
     */
    public void enableFields(boolean isEnabled){
        fallbackNoSolvelixRB.setEnabled(isEnabled);
        fallbackYesSolvelixRB.setEnabled(isEnabled);
        testConnectionSolvelixButton.setEnabled(isEnabled);
        userpoolIdSolvelixTextField.setEnabled(isEnabled);
        appIdSolvelixTextField.setEnabled(isEnabled);
        regionComboBox.setEnabled(isEnabled);
        awsAccessIdSolvelixTextField.setEnabled(isEnabled);
        awsAccessKeySolvelixPasswordField.setEnabled(isEnabled);
    }

    /**
     * Reads only the widgets, so the result holds unsaved edits. Fallback is written as "true"
     * unless No is selected. Enabled is written as "false" unless Yes is selected. So on a panel
     * where no radio button is selected yet, fallback=true and enabled=false. Compare
     * setProperties, which reads a missing fallback key as No.
     */
    public Properties getProperties() {
        Properties properties = new Properties();

        String fallbackToLocal = "true";
        if (fallbackNoSolvelixRB.isSelected()) {
            fallbackToLocal = "false";
        }
        properties.setProperty(COGNITO_FALLBACK_TO_LOCAL, fallbackToLocal);
        properties.setProperty(COGNITO_APP_ID, appIdSolvelixTextField.getText());
        properties.setProperty(COGNITO_USERPOOL_ID, userpoolIdSolvelixTextField.getText());
        properties.setProperty(COGNITO_AWS_CLIENT_ID, awsAccessIdSolvelixTextField.getText());
        // The password field returns a char array, which is turned into a String for the map.
        properties.setProperty(COGNITO_AWS_CLIENT_SECRET, new String(awsAccessKeySolvelixPasswordField.getPassword()));
        // A null selection is stored as "", which is the blank first entry of the region list.
        if (regionComboBox.getSelectedItem() == null) {
            properties.setProperty(COGNITO_AWS_REGION, "");
        } else {
            properties.setProperty(COGNITO_AWS_REGION, (String) regionComboBox.getSelectedItem());
        }
        // Written as "false" first and overwritten only when Yes is selected, so the key is always
        // present in the result.
        properties.setProperty(COGNITO_ENABLED, "false");

        try {
            if (enableYesSolvelixRB.isSelected()) {
                properties.setProperty(COGNITO_ENABLED, "true");
            }
        } catch (Exception e) {
        }

        return properties;
    }

    private void initComponents() {

        setBackground(new java.awt.Color(255, 255, 255));
        settingsPanel = new javax.swing.JPanel();
        settingsPanel.setBackground(new java.awt.Color(255, 255, 255));
        settingsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(204, 204, 204)), "Settings", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)));

        enableLabel = new JLabel("Enable Cognito:");
        enableYesSolvelixRB = new com.solvelix.connect.client.ui.components.SolvelixRadioButton();
        enableYesSolvelixRB.setBackground(new java.awt.Color(255, 255, 255));
        enableYesSolvelixRB.setText("Yes");
        // Only the Enable buttons have listeners; choosing Yes or No immediately locks or unlocks
        // the other inputs. The Fallback buttons below have none.
        enableYesSolvelixRB.addActionListener(evt -> enableFields(true));
        enableNoSolvelixRB = new com.solvelix.connect.client.ui.components.SolvelixRadioButton();
        enableNoSolvelixRB.setBackground(new java.awt.Color(255, 255, 255));
        enableNoSolvelixRB.setText("No");
        enableNoSolvelixRB.addActionListener(evt -> enableFields(false));

        // Makes Yes and No mutually exclusive. The group is a local variable, but each button's
        // model keeps a reference to it, so it stays in effect.
        javax.swing.ButtonGroup enableButtonGroup = new javax.swing.ButtonGroup();
        enableButtonGroup.add(enableYesSolvelixRB);
        enableButtonGroup.add(enableNoSolvelixRB);

        fallbackLabel = new JLabel("Fallback to Local Auth:");
        fallbackYesSolvelixRB = new com.solvelix.connect.client.ui.components.SolvelixRadioButton();
        fallbackYesSolvelixRB.setBackground(new java.awt.Color(255, 255, 255));
        fallbackYesSolvelixRB.setText("Yes");
        fallbackNoSolvelixRB = new com.solvelix.connect.client.ui.components.SolvelixRadioButton();
        fallbackNoSolvelixRB.setBackground(new java.awt.Color(255, 255, 255));
        fallbackNoSolvelixRB.setText("No");

        javax.swing.ButtonGroup fallbackButtonGroup = new javax.swing.ButtonGroup();
        fallbackButtonGroup.add(fallbackYesSolvelixRB);
        fallbackButtonGroup.add(fallbackNoSolvelixRB);

        testConnectionSolvelixButton = new SolvelixButton();
        testConnectionSolvelixButton.setText("Test Connection");
        // The listener runs on the event thread, and the test call runs inside it synchronously.
        testConnectionSolvelixButton.addActionListener(evt -> testConnectionSolvelixButtonActionPerformed());

        userpoolIdLabel = new JLabel("User Pool ID:");
        userpoolIdSolvelixTextField = new SolvelixTextField();

        appIdLabel = new JLabel("Cognito Application ID:");
        appIdSolvelixTextField = new SolvelixTextField();

        awsRegionLabel = new JLabel("AWS Region:");
        // The blank first entry lets the panel show "no region", matching the "" that
        // getProperties writes. The rest are region ids from the AWS SDK, such as "us-east-1".
        List<String> regions = new ArrayList<>();
        regions.add("");
        for (Region region : Region.regions()) {
            regions.add(region.id());
        }
        regionComboBox = new SolvelixComboBox();
        regionComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(regions.toArray(new String[regions.size()])));

        awsAccessIdLabel = new JLabel("AWS Access ID:");
        awsAccessIdSolvelixTextField = new SolvelixTextField();
        awsAccessIdSolvelixTextField.setToolTipText("If Access ID or Secret is not provided, default credential provider chain is used");

        awsAccessKeyLabel = new JLabel("AWS Access Key:");
        awsAccessKeySolvelixPasswordField = new SolvelixPasswordField();
        awsAccessKeySolvelixPasswordField.setToolTipText("If Access ID or Secret is not provided, default credential provider chain is used");


    }

    private void initLayout() {
        // Two columns: right-aligned labels, a 10-pixel gap, then the controls. "split 2" puts Yes
        // and No in one cell, and "wrap" ends the row.
        settingsPanel.setLayout(new net.miginfocom.swing.MigLayout("insets 8, gapy 6", "[right]10[]"));

        settingsPanel.add(enableLabel);
        settingsPanel.add(enableYesSolvelixRB, "split 2");
        settingsPanel.add(enableNoSolvelixRB, "wrap");

        settingsPanel.add(fallbackLabel);
        settingsPanel.add(fallbackYesSolvelixRB, "split 2");
        settingsPanel.add(fallbackNoSolvelixRB, "wrap");

        settingsPanel.add(userpoolIdLabel);
        settingsPanel.add(userpoolIdSolvelixTextField, "growx, wrap");

        settingsPanel.add(appIdLabel);
        settingsPanel.add(appIdSolvelixTextField, "growx, wrap");

        settingsPanel.add(awsRegionLabel);
        settingsPanel.add(regionComboBox, "growx, wrap");

        settingsPanel.add(awsAccessIdLabel);
        settingsPanel.add(awsAccessIdSolvelixTextField, "growx, wrap");

        settingsPanel.add(awsAccessKeyLabel);
        // In MigLayout, "!" fixes the width at 347 pixels for the minimum, preferred and maximum
        // sizes, so this field does not grow like the others.
        settingsPanel.add(awsAccessKeySolvelixPasswordField, "width 347!, wrap");

        // "skip 1" leaves the label column empty, so the button lines up under the inputs.
        settingsPanel.add(testConnectionSolvelixButton, "skip 1, align right, wrap");

        // The single grow-and-fill cell makes the titled settings panel take up the whole tab.
        setLayout(new net.miginfocom.swing.MigLayout("insets 8", "[grow,fill]", "[grow,fill]"));
        add(settingsPanel, "grow");

    }

    private void testConnectionSolvelixButtonActionPerformed() {
        try {
            CognitoAuthenticatorServletInterface cognitoAuthenticatorServlet = parent.solvelixClient.getServlet(CognitoAuthenticatorServletInterface.class);
            // Sends the current, possibly unsaved field values, not the saved ones. Each
            // getProperty call builds a fresh map from the widgets.
            ConnectionTestResponse result = cognitoAuthenticatorServlet.testConnection(this.getProperties().getProperty(CognitoSettingsPanel.COGNITO_AWS_REGION),
                    this.getProperties().getProperty(CognitoSettingsPanel.COGNITO_USERPOOL_ID),
                    this.getProperties().getProperty(CognitoSettingsPanel.COGNITO_APP_ID),
                    this.getProperties().getProperty(CognitoSettingsPanel.COGNITO_AWS_CLIENT_ID),
                    this.getProperties().getProperty(CognitoSettingsPanel.COGNITO_AWS_CLIENT_SECRET)
            );
            // If the response or its message is null, the NullPointerException is caught below and
            // shown as a warning.
            parent.alertInformation(parent, wrapDialogMessage(result.getMessage()));

        } catch (Exception e) {
            // toString gives the exception's class name followed by its message, and it is escaped
            // like any other dialog text.
            parent.alertWarning(parent, wrapDialogMessage("exception: " + e.toString()));
        }
    }

    /**
     * Swing renders a string that starts with "<html>" as HTML, so the message text is escaped
     * first. The "&" must be replaced before "<" and ">", or the "&lt;" just produced would become
     * "&amp;lt;". The fixed div width makes long messages wrap. For example, "a<b\nc" becomes a
     * div holding "a&lt;b<br>c".
     */
    private static String wrapDialogMessage(String message) {
        String escaped = message
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\n", "<br>");
        return "<html><div style=\"width: 400px;\">" + escaped + "</div></html>";
    }
}
