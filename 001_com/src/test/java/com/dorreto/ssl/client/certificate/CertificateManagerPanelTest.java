package com.dorreto.ssl.client.certificate;

import com.dorreto.ssl.client.exception.SSLManagerApiClientException;
import com.dorreto.ssl.client.service.SSLManagerServiceClient;
import com.dorreto.ssl.server.servlet.SSLSettingsServlet;
import com.dorreto.ssl.shared.interfaces.SSLSettingsServletInterface;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.client.ui.UIConstants;
import com.solvelix.connect.client.ui.components.SolvelixTable;
import com.solvelix.connect.model.User;
import com.solvelix.connect.server.controllers.ExtensionController;
import com.solvelix.connect.server.controllers.UserController;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.dorreto.ssl.client.certificate.SwingDriver.edt;
import static com.dorreto.ssl.client.certificate.SwingDriver.get;
import static com.dorreto.ssl.client.certificate.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The Certificate Manager tab built with the stand-in frame, its client reaching the real servlet. */
class CertificateManagerPanelTest {

    private static final SSLManagerServiceClient service = SSLManagerServiceClient.getInstance();
    private static CertificateManagerPanel panel;

    @BeforeAll
    static void connect() throws Exception {
        UserController.getInstance().updateUser(new User(1, "admin", "Default", "Administrator", "admin@localhost"), "admin");
        ExtensionController.getInstance().registerServlet(SSLSettingsServletInterface.class, SSLSettingsServlet.class);
        Client client = new Client();
        client.login("admin", "admin", null);
        panel = edt(() -> {
            new Frame(client);
            return new CertificateManagerPanel("Certificate Manager", null);
        });
    }

    private static CertificateInfo certificate(String alias, long validFrom, long expires) {
        return new CertificateInfo(alias, "CN=" + alias, "CN=" + alias, new Date(validFrom), new Date(expires), "RSA", "2048", "SHA256withRSA", "keypass", null);
    }

    @Test
    void refreshHandsTheStoresToBothTabsAndMarksExpiredCertificates() throws Exception {
        String keyStore = service.createKeystore("refreshed", "JKS", "storepass").getUid();
        String trustedStore = service.createTruststore("refreshedTrust", "PKCS12", "storepass").getUid();
        long now = System.currentTimeMillis(), day = 86_400_000L;
        service.createCertificate(keyStore, certificate("current", now - day, now + day));
        service.createCertificate(keyStore, certificate("expired", now - 2 * day, now - day));

        edt(() -> {
            panel.doRefresh();
            return null;
        });
        JComboBox<?> keyStores = get(get(panel, "myCertificatePanel"), "keyStoreComboBox");
        JComboBox<?> trustedStores = get(get(panel, "trustedCertificatePanel"), "trustedStoreComboBox");
        waitFor(() -> ((DefaultComboBoxModel<?>) keyStores.getModel()).getIndexOf(keyStore) > 0
                && ((DefaultComboBoxModel<?>) trustedStores.getModel()).getIndexOf(trustedStore) > 0);
        edt(() -> {
            keyStores.setSelectedItem(keyStore);
            return null;
        });
        SolvelixTable table = get(get(panel, "myCertificatePanel"), "myCertificateTable");
        waitFor(() -> table.getRowCount() == 2);

        Map<Object, Boolean> highlighted = edt(() -> {
            Map<Object, Boolean> rows = new HashMap<>();
            for (int row = 0; row < 2; row++) {
                rows.put(table.getValueAt(row, 0), UIConstants.INVALID_COLOR.equals(table.prepareRenderer(table.getCellRenderer(row, 3), row, 3).getBackground()));
            }
            return rows;
        });
        assertEquals(Map.of("current", false, "expired", true), highlighted);
    }

    @Test
    void serverErrorArrivesWithItsCodeAndMessage() {
        SSLManagerApiClientException e = assertThrows(SSLManagerApiClientException.class, () -> service.deleteKeystore("missing.JKS"));
        assertEquals("KEYSTORE_NOT_FOUND", e.getErrorResponse().getCode());
        assertEquals("KEYSTORE not found with UID: missing.JKS", e.getMessage());
    }
}
