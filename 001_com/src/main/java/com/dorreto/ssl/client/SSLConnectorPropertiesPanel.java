/*
 * Edits a connector's SSL settings as a Swing form and converts between the form and
 * SSLSettingsProperties. setProperties first reloads the key store and trust store uid lists from
 * SSLManagerServiceClient, then fills every field, then enables only the fields of each store's
 * chosen source. getProperties reads every field back into a new SSLSettingsProperties. Choosing a
 * key store uid, by the user or by code, reloads that store's aliases into the alias box, keeping
 * the alias already there.
 */
package com.dorreto.ssl.client;

import com.dorreto.ssl.client.service.SSLManagerServiceClient;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.model.KeyStoreInfo;
import com.solvelix.connect.client.ui.AbstractConnectorPropertiesPanel;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.UIConstants;
import com.solvelix.connect.client.ui.components.SolvelixComboBox;
import com.solvelix.connect.client.ui.components.SolvelixPasswordField;
import com.solvelix.connect.client.ui.components.SolvelixRadioButton;
import com.solvelix.connect.client.ui.components.SolvelixTextField;
import com.solvelix.connect.model.ConnectorPluginProperties;
import com.solvelix.connect.plugins.ssl.SSLSettingsProperties;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * A connector's SSL settings. The key store (with the certificate alias) and the trust store are
 * chosen from the certificate manager by uid, or read from a file; the store lists are loaded
 * from the server each time properties are set.
 */
public class SSLConnectorPropertiesPanel extends AbstractConnectorPropertiesPanel {

    private final JCheckBox sslEnabledCheckBox = new JCheckBox("Enable SSL");
    /**
     * Built by radio(), so a click on any of the four source radios re-runs updateSourceFields;
     * the ButtonGroups made in initComponents let only one radio of each pair be selected.
     */
    private final SolvelixRadioButton keystoreFromSystemRadio = radio("Certificate Manager");
    private final SolvelixRadioButton keystoreFromFileRadio = radio("File");
    private final SolvelixComboBox<String> keystoreUidComboBox = new SolvelixComboBox<>();
    private final SolvelixComboBox<String> certificateAliasComboBox = new SolvelixComboBox<>();
    private final SolvelixPasswordField certificatePasswordField = new SolvelixPasswordField();
    private final SolvelixTextField keystorePathField = new SolvelixTextField();
    private final SolvelixPasswordField keystorePasswordField = new SolvelixPasswordField();
    private final SolvelixComboBox<String> keystoreTypeComboBox = new SolvelixComboBox<>();
    private final SolvelixRadioButton truststoreFromSystemRadio = radio("Certificate Manager");
    private final SolvelixRadioButton truststoreFromFileRadio = radio("File");
    private final SolvelixComboBox<String> truststoreUidComboBox = new SolvelixComboBox<>();
    private final SolvelixTextField truststorePathField = new SolvelixTextField();
    private final SolvelixPasswordField truststorePasswordField = new SolvelixPasswordField();
    private final SolvelixComboBox<String> truststoreTypeComboBox = new SolvelixComboBox<>();
    private final JCheckBox serverCertValidationCheckBox = new JCheckBox("Validate server certificate");
    private final JCheckBox clientCertValidationCheckBox = new JCheckBox("Validate client certificate");
    private final JCheckBox clientCertOptionalCheckBox = new JCheckBox("Send client certificate");
    private final JCheckBox verifyHostnameCheckBox = new JCheckBox("Verify host name");
    private final SolvelixComboBox<String> validationModeComboBox = new SolvelixComboBox<>();
    /**
     * Holds the pins as one comma-separated string; getProperties splits it into a list and
     * setProperties joins the list back with ", ".
     */
    private final SolvelixTextField pinnedLeafPinsField = new SolvelixTextField();
    private final SolvelixComboBox<String> revocationModeComboBox = new SolvelixComboBox<>();
    private final JCheckBox softFailCheckBox = new JCheckBox("Continue if the responder is unavailable");
    private final JCheckBox tls13CheckBox = new JCheckBox("TLS 1.3");
    private final JCheckBox tls12CheckBox = new JCheckBox("TLS 1.2");
    private final JCheckBox tls11CheckBox = new JCheckBox("TLS 1.1");

    /**
     * initComponents fills the combo boxes and groups the radios before initLayout places the
     * components; no store or alias is loaded until setProperties runs.
     */
    public SSLConnectorPropertiesPanel() {
        initComponents();
        initLayout();
    }

    private SolvelixRadioButton radio(String text) {
        SolvelixRadioButton radio = new SolvelixRadioButton();
        radio.setText(text);
        radio.setBackground(UIConstants.BACKGROUND_COLOR);
        // Fires only on a user click, because setSelected does not send action events;
        // setProperties therefore calls updateSourceFields itself at its end.
        radio.addActionListener(e -> updateSourceFields());
        return radio;
    }

    private void initComponents() {
        setBackground(UIConstants.BACKGROUND_COLOR);
        ButtonGroup keystoreSource = new ButtonGroup();
        keystoreSource.add(keystoreFromSystemRadio);
        keystoreSource.add(keystoreFromFileRadio);
        ButtonGroup truststoreSource = new ButtonGroup();
        truststoreSource.add(truststoreFromSystemRadio);
        truststoreSource.add(truststoreFromFileRadio);
        // Both stores offer the same three types, and the chosen text is saved as the store type.
        Arrays.asList("JKS", "JCEKS", "PKCS12").forEach(type -> {
            keystoreTypeComboBox.addItem(type);
            truststoreTypeComboBox.addItem(type);
        });
        // These strings are the values saved in the properties; because these boxes are not
        // editable, setSelectedItem ignores a stored value outside the list and keeps the current
        // selection.
        Arrays.asList("pkix", "pinned_leaf", "trust_all").forEach(validationModeComboBox::addItem);
        Arrays.asList("disabled", "ocsp_only", "crl_only", "ocsp_with_crl_fallback").forEach(revocationModeComboBox::addItem);
        // The alias is typed for a file store, or picked from the chosen key store's certificates.
        certificateAliasComboBox.setEditable(true);
        // Also fires when code changes the selection (select, fillStores). This is why
        // setProperties selects the key store uid before it sets the alias: the alias list is
        // reloaded first, and the stored alias is then put on top of it.
        keystoreUidComboBox.addActionListener(e -> loadAliases());
        pinnedLeafPinsField.setToolTipText("SPKI SHA-256 hex pins of the server's certificate, separated by commas");
        for (JCheckBox checkBox : new JCheckBox[] {sslEnabledCheckBox, serverCertValidationCheckBox, clientCertValidationCheckBox,
                clientCertOptionalCheckBox, verifyHostnameCheckBox, softFailCheckBox, tls13CheckBox, tls12CheckBox, tls11CheckBox}) {
            checkBox.setBackground(UIConstants.BACKGROUND_COLOR);
        }
    }

    private void initLayout() {
        // Two columns, right-aligned labels and a growing field column; hidemode 3 lets a hidden
        // component take no space.
        setLayout(new MigLayout("insets 12, novisualpadding, hidemode 3, wrap 2", "[right][grow]"));
        // "skip" leaves the label cell empty, so the check box sits in the field column.
        add(sslEnabledCheckBox, "skip");
        // "split 2" puts both source radios in one cell; the next add fills the second half of
        // that split.
        addRow("Key Store Source:", keystoreFromSystemRadio, "split 2");
        add(keystoreFromFileRadio);
        addRow("Key Store:", keystoreUidComboBox, "");
        addRow("Certificate Alias:", certificateAliasComboBox, "");
        addRow("Certificate Password:", certificatePasswordField, "");
        addRow("Key Store Path:", keystorePathField, "");
        addRow("Key Store Password:", keystorePasswordField, "");
        addRow("Key Store Type:", keystoreTypeComboBox, "");
        addRow("Trust Store Source:", truststoreFromSystemRadio, "split 2");
        add(truststoreFromFileRadio);
        addRow("Trust Store:", truststoreUidComboBox, "");
        addRow("Trust Store Path:", truststorePathField, "");
        addRow("Trust Store Password:", truststorePasswordField, "");
        addRow("Trust Store Type:", truststoreTypeComboBox, "");
        for (JCheckBox checkBox : new JCheckBox[] {serverCertValidationCheckBox, clientCertValidationCheckBox, clientCertOptionalCheckBox, verifyHostnameCheckBox}) {
            add(checkBox, "skip");
        }
        addRow("Validation Mode:", validationModeComboBox, "");
        addRow("Pinned Leaf Pins:", pinnedLeafPinsField, "");
        addRow("Revocation Mode:", revocationModeComboBox, "");
        add(softFailCheckBox, "skip");
        // "split 3" puts the three TLS check boxes side by side in the field column.
        addRow("TLS Versions:", tls13CheckBox, "split 3");
        add(tls12CheckBox);
        add(tls11CheckBox);
    }

    /**
     * Adds a label and its component as one row; an empty constraint string means the component
     * fills the column width.
     */
    private void addRow(String label, JComponent component, String constraints) {
        add(new JLabel(label));
        add(component, constraints.isEmpty() ? "growx" : constraints);
    }

    @Override
    public SSLSettingsProperties getProperties() {
        // Builds a new object on each call from the current widget state; each combo value passes
        // through selected(), so an empty selection is saved as "" rather than null.
        SSLSettingsProperties props = new SSLSettingsProperties();
        props.setSslEnabled(sslEnabledCheckBox.isSelected());
        props.setKeystoreSettingFromSystem(keystoreFromSystemRadio.isSelected());
        props.setKeystoreUid(selected(keystoreUidComboBox));
        props.setMyCertificateAlias(selected(certificateAliasComboBox));
        props.setMyCertificatePassword(new String(certificatePasswordField.getPassword()));
        props.setKeystorePath(keystorePathField.getText());
        props.setKeystorePassword(new String(keystorePasswordField.getPassword()));
        props.setKeystoreType(selected(keystoreTypeComboBox));
        props.setTruststoreSettingFromSystem(truststoreFromSystemRadio.isSelected());
        props.setTruststoreUid(selected(truststoreUidComboBox));
        props.setTruststorePath(truststorePathField.getText());
        props.setTruststorePassword(new String(truststorePasswordField.getPassword()));
        props.setTruststoreType(selected(truststoreTypeComboBox));
        props.setServerCertValidationEnabled(serverCertValidationCheckBox.isSelected());
        props.setClientCertValidationEnabled(clientCertValidationCheckBox.isSelected());
        props.setClientCertOptionalEnabled(clientCertOptionalCheckBox.isSelected());
        props.setVerifyHostname(verifyHostnameCheckBox.isSelected());
        props.setValidationMode(selected(validationModeComboBox));
        // For example, " ab , ,cd" becomes ["ab", "cd"]; blank entries are dropped, so an empty
        // field gives an empty list.
        props.setPinnedLeafPins(Arrays.stream(pinnedLeafPinsField.getText().split(",")).map(String::trim).filter(pin -> !pin.isEmpty()).collect(Collectors.toList()));
        props.setRevocationMode(selected(revocationModeComboBox));
        props.setSoftFailIfResponderUnavailable(softFailCheckBox.isSelected());
        props.setTls13(tls13CheckBox.isSelected());
        props.setTls12(tls12CheckBox.isSelected());
        props.setTls11(tls11CheckBox.isSelected());
        return props;
    }

    @Override
    public void setProperties(ConnectorPluginProperties properties) {
        // Assumes the caller always passes SSLSettingsProperties; any other type fails with
        // ClassCastException here.
        SSLSettingsProperties props = (SSLSettingsProperties) properties;
        // Runs first, so select() finds the server's uids in the lists; refilling the key store
        // list also re-triggers loadAliases.
        loadStores();
        sslEnabledCheckBox.setSelected(props.isSslEnabled());
        (props.isKeystoreSettingFromSystem() ? keystoreFromSystemRadio : keystoreFromFileRadio).setSelected(true);
        // Goes through select() so a uid the server no longer lists is still added and shown, and
        // loadAliases runs for it before the alias is set.
        select(keystoreUidComboBox, props.getKeystoreUid());
        // The alias box is editable, so an alias missing from the freshly loaded list is still
        // shown and saved.
        certificateAliasComboBox.setSelectedItem(props.getMyCertificateAlias());
        certificatePasswordField.setText(props.getMyCertificatePassword());
        keystorePathField.setText(props.getKeystorePath());
        keystorePasswordField.setText(props.getKeystorePassword());
        keystoreTypeComboBox.setSelectedItem(props.getKeystoreType());
        (props.isTruststoreSettingFromSystem() ? truststoreFromSystemRadio : truststoreFromFileRadio).setSelected(true);
        select(truststoreUidComboBox, props.getTruststoreUid());
        truststorePathField.setText(props.getTruststorePath());
        truststorePasswordField.setText(props.getTruststorePassword());
        truststoreTypeComboBox.setSelectedItem(props.getTruststoreType());
        serverCertValidationCheckBox.setSelected(props.isServerCertValidationEnabled());
        clientCertValidationCheckBox.setSelected(props.isClientCertValidationEnabled());
        clientCertOptionalCheckBox.setSelected(props.isClientCertOptionalEnabled());
        verifyHostnameCheckBox.setSelected(props.isVerifyHostname());
        validationModeComboBox.setSelectedItem(props.getValidationMode());
        pinnedLeafPinsField.setText(String.join(", ", props.getPinnedLeafPins()));
        revocationModeComboBox.setSelectedItem(props.getRevocationMode());
        softFailCheckBox.setSelected(props.isSoftFailIfResponderUnavailable());
        tls13CheckBox.setSelected(props.isTls13());
        tls12CheckBox.setSelected(props.isTls12());
        tls11CheckBox.setSelected(props.isTls11());
        // Required because none of the setSelected calls above fire the radios' listeners; without
        // it, the enabled fields could belong to the wrong source.
        updateSourceFields();
    }

    /** The stores of the certificate manager; the empty first item means none. */
    private void loadStores() {
        // If the key store call throws, the trust store list is not refilled; both boxes keep
        // whatever they held before and the user only gets the alert.
        try {
            fillStores(keystoreUidComboBox, SSLManagerServiceClient.getInstance().getAllKeystores());
            fillStores(truststoreUidComboBox, SSLManagerServiceClient.getInstance().getAllTruststores());
        } catch (Exception e) {
            PlatformUI.SOLVELIX_FRAME.alertError(this, "Failed to load the certificate manager's stores. Error: " + e.getMessage());
        }
    }

    /** Selects the stored uid, listing it even when the certificate manager no longer has it, so a save keeps it. */
    private void select(SolvelixComboBox<String> comboBox, String uid) {
        // Depends on the combo's model being a DefaultComboBoxModel; a null uid is not added, and
        // setSelectedItem(null) clears the selection.
        if (uid != null && ((DefaultComboBoxModel<String>) comboBox.getModel()).getIndexOf(uid) < 0) {
            comboBox.addItem(uid);
        }
        comboBox.setSelectedItem(uid);
    }

    private void fillStores(SolvelixComboBox<String> comboBox, List<KeyStoreInfo> stores) {
        // Clearing and refilling the key store box fires its listener, so loadAliases runs with
        // the empty first item and empties the alias list until a uid is selected.
        comboBox.removeAllItems();
        comboBox.addItem("");
        stores.forEach(store -> comboBox.addItem(store.getUid()));
    }

    /** Lists the chosen key store's certificates, keeping the alias already entered. */
    private void loadAliases() {
        // Read before removeAllItems, which drops the current selection.
        Object alias = certificateAliasComboBox.getSelectedItem();
        certificateAliasComboBox.removeAllItems();
        String uid = selected(keystoreUidComboBox);
        // The empty "none" item makes no server call, so the alias list stays empty; a failed call
        // leaves the list partly filled or empty.
        if (!uid.isEmpty()) {
            try {
                for (CertificateInfo certificate : SSLManagerServiceClient.getInstance().getAllCertificates(uid)) {
                    certificateAliasComboBox.addItem(certificate.getAlias());
                }
            } catch (Exception e) {
                PlatformUI.SOLVELIX_FRAME.alertError(this, "Failed to load certificates. Error: " + e.getMessage());
            }
        }
        // Puts back the earlier alias even if the new list does not contain it, since the box is
        // editable.
        certificateAliasComboBox.setSelectedItem(alias);
    }

    /** Only the fields of each store's chosen source can be edited. */
    private void updateSourceFields() {
        // For example, with the key store taken from the certificate manager the uid box is
        // enabled and the password, path and type fields are disabled; the alias box stays enabled
        // for both sources.
        boolean keystoreFromSystem = keystoreFromSystemRadio.isSelected();
        keystoreUidComboBox.setEnabled(keystoreFromSystem);
        certificatePasswordField.setEnabled(!keystoreFromSystem);
        keystorePathField.setEnabled(!keystoreFromSystem);
        keystorePasswordField.setEnabled(!keystoreFromSystem);
        keystoreTypeComboBox.setEnabled(!keystoreFromSystem);
        boolean truststoreFromSystem = truststoreFromSystemRadio.isSelected();
        truststoreUidComboBox.setEnabled(truststoreFromSystem);
        truststorePathField.setEnabled(!truststoreFromSystem);
        truststorePasswordField.setEnabled(!truststoreFromSystem);
        truststoreTypeComboBox.setEnabled(!truststoreFromSystem);
    }

    private static String selected(SolvelixComboBox<String> comboBox) {
        // Turns a null selection into "", which the rest of the class treats as "none".
        return comboBox.getSelectedItem() == null ? "" : comboBox.getSelectedItem().toString();
    }
}
