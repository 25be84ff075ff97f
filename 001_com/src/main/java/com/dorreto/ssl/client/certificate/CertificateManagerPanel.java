/*
 * Holds the settings tab with two child panels that share one details dialog and one
 * CertificateManagerProperties object. doRefresh asks SSLManagerServiceClient for all key stores
 * and trust stores on a SwingWorker background thread. It puts each into a map keyed by uid, then
 * on the event thread passes the same object to both panels. Load errors are logged and shown, and
 * the working indicator is always stopped; doSave does nothing and reports success.
 */
package com.dorreto.ssl.client.certificate;

import com.dorreto.ssl.client.dialog.DetailCertificateDialog;
import com.dorreto.ssl.client.service.SSLManagerServiceClient;
import com.dorreto.ssl.shared.model.CertificateManagerProperties;
import com.dorreto.ssl.shared.model.KeyStoreInfo;
import com.solvelix.connect.client.ui.AbstractSettingsPanel;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.UIConstants;

import java.util.concurrent.ExecutionException;

import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Settings tab with the key store and trusted store tabs. Both share one details dialog, and a
 * refresh loads the stores from the server into new CertificateManagerProperties handed to both.
 * Every change is sent to the server at once, so there is nothing to save.
 */
public class CertificateManagerPanel extends AbstractSettingsPanel {

    private static final Logger logger = LogManager.getLogger(CertificateManagerPanel.class);

    private JTabbedPane tabbedPane;
    private MyCertificatePanel myCertificatePanel;
    private TrustedCertificatePanel trustedCertificatePanel;

    public CertificateManagerPanel(String tabName, CertificateManagerPlugin plugin) {
        super(tabName);
        initComponents();
        initLayout();
        // Empty stores until the first refresh, so the store buttons have a map to add to.
        setProperties(new CertificateManagerProperties());
    }

    private void initComponents() {
        setBackground(UIConstants.BACKGROUND_COLOR);
        // One dialog instance serves both panels, so at any time it shows whichever panel opened
        // it last.
        DetailCertificateDialog detailCertificateDialog = new DetailCertificateDialog(PlatformUI.SOLVELIX_FRAME);
        myCertificatePanel = new MyCertificatePanel(detailCertificateDialog);
        trustedCertificatePanel = new TrustedCertificatePanel(detailCertificateDialog);
        // Certificates imported from the details dialog go to the selected trusted store.
        detailCertificateDialog.setTrustedCertificatePanel(trustedCertificatePanel);
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab("My Certificates", myCertificatePanel);
        tabbedPane.addTab("Trusted Certificates", trustedCertificatePanel);
    }

    private void initLayout() {
        setLayout(new MigLayout("insets 0, novisualpadding, hidemode 3, fill"));
        add(tabbedPane, "grow");
    }

    @Override
    public void doRefresh() {
        // The returned id must be passed to stopWorking, which the finally block in done() does on
        // success and on failure.
        final String workingId = getFrame().startWorking("Loading " + getTabName() + "...");
        new SwingWorker<CertificateManagerProperties, Void>() {
            @Override
            protected CertificateManagerProperties doInBackground() throws Exception {
                // Maps are keyed by uid, so a uid returned twice keeps only the later store.
                CertificateManagerProperties properties = new CertificateManagerProperties();
                for (KeyStoreInfo keyStore : SSLManagerServiceClient.getInstance().getAllKeystores()) {
                    properties.getKeyStoreMap().put(keyStore.getUid(), keyStore);
                }
                for (KeyStoreInfo trustedStore : SSLManagerServiceClient.getInstance().getAllTruststores()) {
                    properties.getTrustedStoreMap().put(trustedStore.getUid(), trustedStore);
                }
                return properties;
            }

            @Override
            protected void done() {
                try {
                    // done() runs on the event thread, so the panels are updated safely; get()
                    // rethrows any failure of doInBackground.
                    setProperties(get());
                } catch (ExecutionException e) {
                    // ExecutionException wraps what doInBackground threw, so the cause carries the
                    // server's error and message.
                    logger.error("Failed to load the certificate manager", e.getCause());
                    getFrame().alertError(getFrame(), "Failed to load key stores. Error: " + e.getCause().getMessage());
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that get() cleared.
                    Thread.currentThread().interrupt();
                } finally {
                    getFrame().stopWorking(workingId);
                }
            }
        }.execute();
    }

    @Override
    public boolean doSave() {
        // Always true, because each change was already sent to the server.
        return true;
    }

    private void setProperties(CertificateManagerProperties certificateManagerProperties) {
        // Both panels get the same instance and so share its key store and trusted store maps.
        myCertificatePanel.setProperties(certificateManagerProperties);
        trustedCertificatePanel.setProperties(certificateManagerProperties);
    }
}
