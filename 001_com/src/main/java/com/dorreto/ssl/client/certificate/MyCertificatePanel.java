/*
 * Shows the certificates of one chosen key store in a table and lets the user add or remove key
 * stores and create, import, view, export or delete certificates. The key store combo box drives
 * everything: its selection listener toggles the buttons and calls loadCertificates.
 * loadCertificates clears the table, fetches the list from SSLManagerServiceClient on a
 * SwingWorker, and fills both the table model and the selected KeyStoreInfo's certificate map.
 * Actions on a table row read the alias from column 0 of the model and use it with the selected
 * key store uid. keyStoreMap stays null until setProperties supplies it, and the handlers and
 * loadCertificates read it.
 */
package com.dorreto.ssl.client.certificate;

import com.dorreto.ssl.client.dialog.CertificateDialog;
import com.dorreto.ssl.client.dialog.DetailCertificateDialog;
import com.dorreto.ssl.client.dialog.ExportCertificateDialog;
import com.dorreto.ssl.client.dialog.ExportPrivateKeyDialog;
import com.dorreto.ssl.client.dialog.ImportMyCertificateDialog;
import com.dorreto.ssl.client.dialog.ImportMyCertificateSelectDialog;
import com.dorreto.ssl.client.dialog.KeyStoreDialog;
import com.dorreto.ssl.client.exception.SSLManagerApiClientException;
import com.dorreto.ssl.client.importer.ImportItem;
import com.dorreto.ssl.client.model.CertificateTableModel;
import com.dorreto.ssl.client.model.MyCertificateTableModel;
import com.dorreto.ssl.client.service.SSLManagerServiceClient;
import com.dorreto.ssl.client.util.FileChooser;
import com.dorreto.ssl.client.util.FileNameUtil;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.model.CertificateManagerProperties;
import com.dorreto.ssl.shared.model.KeyStoreInfo;
import com.solvelix.connect.client.ui.DateCellRenderer;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.UIConstants;
import com.solvelix.connect.client.ui.components.SolvelixTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class MyCertificatePanel extends JPanel {

    /**
     * Used only when a certificate load fails with something other than
     * SSLManagerApiClientException.
     */
    private final Logger logger = LogManager.getLogger(this.getClass());

    /**
     * Placeholder that setProperties puts at index 0 of the combo box; every handler treats this
     * text, an empty string or null as "no key store selected".
     */
    private static final String PLEASE_SELECT_ONE = "-- Please Select One --";

    /**
     * Maps key store uid to KeyStoreInfo; values are cast to KeyStoreInfo wherever they are read,
     * and the add and remove buttons change its entries.
     */
    private Map<String, Object> keyStoreMap;
    /**
     * Shared details dialog, reused by every "View Details" action instead of creating a new one.
     */
    private DetailCertificateDialog detailCertificateDialog;
    private JScrollPane myCertificateScrollPane;
    private SolvelixTable myCertificateTable;
    private JLabel keyStoreLabel;
    private JComboBox keyStoreComboBox;
    /**
     * Kept in a field so setProperties can detach it while refilling the combo box and attach it
     * again afterwards.
     */
    ActionListener keyStoreActionListener;
    private JButton addKeyStoreBtn;
    private JButton removeKeyStoreBtn;
    private JButton myCertificateNewBtn;
    private JButton myCertificateImportBtn;
    private JPopupMenu myCertificatePopupMenu;
    // Counts the loads started, so that a load ending after a newer one has started adds nothing.
    private int certificateLoads;

    /**
     * Owner window for the dialogs, confirmations and error alerts opened here.
     */
    private final Frame parent = PlatformUI.SOLVELIX_FRAME;

    public MyCertificatePanel(DetailCertificateDialog detailCertificateDialog) {
        this.detailCertificateDialog = detailCertificateDialog;
        initComponents();
        initLayout();
    }

    private void initComponents() {
        keyStoreLabel = new JLabel("Key Store:");
        keyStoreComboBox = new JComboBox();
        keyStoreComboBox.setToolTipText("Key Store");
        // Not attached here; setProperties attaches it after the first fill, so selections made
        // before then trigger no load.
        keyStoreActionListener = new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                keyStoreActionPerformed();
            }
        };

        addKeyStoreBtn = new JButton(new ImageIcon(Frame.class.getResource("images/add.png")));
        addKeyStoreBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // A null result from the dialog leaves the map and combo box unchanged.
                KeyStoreDialog dialog = new KeyStoreDialog(parent, keyStoreMap, false);
                KeyStoreInfo keyStoreInfo = dialog.getKeyStoreSaved();
                if (keyStoreInfo != null) {
                    String uid = keyStoreInfo.getUid();
                    keyStoreMap.put(uid, keyStoreInfo);
                    keyStoreComboBox.addItem(uid);
                    // Selecting the new last item fires the selection listener, which shows the
                    // remove button, enables New and Import, and loads the new store's
                    // certificates.
                    keyStoreComboBox.setSelectedIndex(keyStoreComboBox.getItemCount() - 1);
                }
            }
        });

        removeKeyStoreBtn = new JButton(new ImageIcon(Frame.class.getResource("images/delete.png")));
        removeKeyStoreBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // showConfirmDialog offers Yes, No and Cancel; OK_OPTION has the same value as
                // YES_OPTION, so only Yes continues.
                int option = JOptionPane.showConfirmDialog(parent, "Would you like to remove keystore?");
                if (option != JOptionPane.OK_OPTION) {
                    return;
                }

                String uid = (String)keyStoreComboBox.getSelectedItem();
                if (uid == null || uid.isEmpty() || uid.equals(PLEASE_SELECT_ONE)) {
                    return;
                }

                try {
                    // The server delete runs first, so the map entry and combo item are removed
                    // only when it succeeds; a failure leaves both in place and shows the
                    // exception text.
                    SSLManagerServiceClient.getInstance().deleteKeystore(uid);
                    keyStoreMap.remove(uid);
                    // Removing the selected item moves the selection to another item, which runs
                    // the selection listener again.
                    keyStoreComboBox.removeItem(uid);
                } catch (Exception e) {
                    showError("Failed to remove key store. Error: " + e);
                }
            }
        });

        myCertificateNewBtn = new JButton("New");
        myCertificateNewBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                String uid = (String)keyStoreComboBox.getSelectedItem();
                if (uid == null || uid.isEmpty() || uid.equals(PLEASE_SELECT_ONE)) {
                    return;
                }

                // The cast relies on keyStoreMap holding a KeyStoreInfo for every uid listed in
                // the combo box.
                CertificateDialog dialog = new CertificateDialog(parent, (KeyStoreInfo) keyStoreMap.get(uid));
                CertificateInfo certificateSaved = dialog.getCertificateAdded();

                // getCertificateAdded is read as soon as the dialog constructor returns; only a
                // non-null result reloads the table.
                if (certificateSaved != null) {
                    loadCertificates();
                }
            }
        });

        myCertificateImportBtn = new JButton("Import");
        myCertificateImportBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                myCertificateImportBtnActionPerformed(evt);
            }
        });

        // Every cell is read-only; the table only lists certificates and selects rows for the
        // popup actions.
        myCertificateTable = new SolvelixTable(){
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        myCertificateTable.setModel(new MyCertificateTableModel());
        myCertificateTable.setRowSelectionAllowed(true);
        myCertificateTable.setColumnSelectionAllowed(false);
        // Columns 0 to 2 get 200, 300 and 300 pixels; column 3 is the expiry date column that the
        // date renderer and the highlighter use.
        myCertificateTable.getColumnModel().getColumn(0).setMinWidth(200);
        myCertificateTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        myCertificateTable.getColumnModel().getColumn(1).setMinWidth(300);
        myCertificateTable.getColumnModel().getColumn(1).setPreferredWidth(300);
        myCertificateTable.getColumnModel().getColumn(2).setMinWidth(300);
        myCertificateTable.getColumnModel().getColumn(2).setPreferredWidth(300);
        myCertificateTable.getColumnModel().getColumn(3).setMinWidth(160);
        myCertificateTable.getColumnModel().getColumn(3).setPreferredWidth(160);

        DateCellRenderer dateCellRenderer = new DateCellRenderer();
        dateCellRenderer.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        // getColumnExt(3) takes a view index, so this renderer is set on whichever column is
        // fourth when the table is built.
        myCertificateTable.getColumnExt(3).setCellRenderer(dateCellRenderer);

        HighlightPredicate validityHighlighterPredicate = new HighlightPredicate() {
            public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
                // The column is looked up by its name, columnNames[3], so the highlight follows
                // the expiry column even after the user moves columns.
                if (adapter.column == myCertificateTable.getColumnViewIndex(CertificateTableModel.columnNames[3])) {
                    Calendar expire = (Calendar) myCertificateTable.getValueAt(adapter.row, adapter.column);

                    if (expire != null) {
                        // Calendar.compareTo compares instants: an expiry of yesterday gives a
                        // negative result and the row is highlighted, while an expiry later today
                        // or exactly now is not.
                        int comparison = expire.compareTo(Calendar.getInstance());

                        if (comparison < 0) {
                            return true;
                        }
                    }
                }

                return false;
            }
        };
        // The same invalid colour is used for normal and selected backgrounds, so an expired
        // certificate stays marked even when its row is selected.
        myCertificateTable.addHighlighter(new ColorHighlighter(validityHighlighterPredicate, UIConstants.INVALID_COLOR, Color.BLACK, UIConstants.INVALID_COLOR, Color.BLACK));

        // Both press and release are checked because isPopupTrigger is true on press on some
        // platforms and on release on others.
        myCertificateTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                handlePopupEvent(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                handlePopupEvent(e);
            }

            public void handlePopupEvent(MouseEvent e) {
                int row = myCertificateTable.rowAtPoint(new Point(e.getX(), e.getY()));

                // Clicking below the last row clears the selection, so the popup actions then find
                // no selected row.
                if (row == -1) {
                    deselectCertificateRows();
                }

                if (e.isPopupTrigger()) {
                    if (row != -1) {
                        // The right-clicked row becomes the selection before the menu opens, so
                        // each menu action works on that row.
                        myCertificateTable.setRowSelectionInterval(row, row);
                        myCertificatePopupMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }

            public void deselectCertificateRows() {
                myCertificateTable.clearSelection();
            }
        });

        myCertificateScrollPane = new JScrollPane();
        myCertificateScrollPane.setViewportView(myCertificateTable);

        // Each export item passes a type string that exportMyCertificate checks against its own
        // list of options.
        myCertificatePopupMenu = new JPopupMenu();
        JMenuItem detailMyCertificateItem = new JMenuItem("View Details");
        detailMyCertificateItem.setIcon(new ImageIcon(Frame.class.getResource("images/application_view_list.png")));
        detailMyCertificateItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                myCertificateDetailMenuItemActionPerformed(e);
            }
        });
        myCertificatePopupMenu.add(detailMyCertificateItem);
        JMenu exportMenu = new JMenu("Export");
        exportMenu.setIcon(new ImageIcon(Frame.class.getResource("images/report_go.png")));
        JMenuItem exportCertificateItem = new JMenuItem("Export Certificate Chain");
        exportCertificateItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                exportMyCertificate("Certificate");
            }
        });
        JMenuItem exportPrivateKeyItem = new JMenuItem("Export Private Key");
        exportPrivateKeyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                exportMyCertificate("Private Key");
            }
        });
        JMenuItem exportPublicKeyItem = new JMenuItem("Export Public Key");
        exportPublicKeyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                exportMyCertificate("Public Key");
            }
        });
        exportMenu.add(exportCertificateItem);
        exportMenu.add(exportPrivateKeyItem);
        exportMenu.add(exportPublicKeyItem);
        myCertificatePopupMenu.add(exportMenu);
        JMenuItem deleteMyCertificateItem = new JMenuItem("Delete");
        deleteMyCertificateItem.setIcon(new ImageIcon(Frame.class.getResource("images/delete.png")));
        deleteMyCertificateItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                deleteMyCertificateItemActionPerformed(e);
            }
        });
        myCertificatePopupMenu.add(deleteMyCertificateItem);
    }

    private void initLayout() {
        // Two rows: the key store bar at its natural height, then the certificate area, which
        // takes the remaining space.
        setLayout(new MigLayout("fill, insets 0", "[grow]", "[][grow]"));

        JPanel keyStorePanel = new JPanel();
        keyStorePanel.setBackground(Color.WHITE);
        keyStorePanel.add(keyStoreLabel);
        keyStorePanel.add(keyStoreComboBox);
        keyStorePanel.add(addKeyStoreBtn);
        keyStorePanel.add(removeKeyStoreBtn);
        add(keyStorePanel);

        JPanel myCertificateSubPanel = new JPanel();
        myCertificateSubPanel.setBackground(Color.WHITE);
        // flowy stacks the scroll pane above the buttons; the "split" on New puts Import in the
        // same cell beside it.
        myCertificateSubPanel.setLayout(new MigLayout("fill, flowy, insets 0", "[grow][]", "[grow]"));
        myCertificateSubPanel.add(myCertificateScrollPane, "grow, wrap");
        myCertificateSubPanel.add(myCertificateNewBtn, "growx, aligny top, split");
        myCertificateSubPanel.add(myCertificateImportBtn, "growx, aligny top");
        add(myCertificateSubPanel, "newline, growx, aligny top");
    }

    /**
     * Restores the previous selection when the new map still has that uid, otherwise falls back to
     * the placeholder.
     */
    public void setProperties(CertificateManagerProperties certificateManagerProperties) {
        // Read before the items are removed, because removeAllItems clears the selection.
        String selectedKeyStoreUid = (String) keyStoreComboBox.getSelectedItem();

        keyStoreMap = certificateManagerProperties.getKeyStoreMap();
        // With the listener detached, clearing and refilling the box does not start a load for
        // each item that is added.
        keyStoreComboBox.removeActionListener(keyStoreActionListener);
        keyStoreComboBox.removeAllItems();
        keyStoreComboBox.addItem(PLEASE_SELECT_ONE);
        // Items follow the map's iteration order, after the placeholder at index 0.
        keyStoreMap.forEach((k, v) -> keyStoreComboBox.addItem(k));
        keyStoreComboBox.addActionListener(keyStoreActionListener);
        // Example: if "ks1" was selected and the new map still has "ks1", it is selected again; if
        // it is gone, the placeholder is chosen. In both cases the call runs with the listener
        // attached, so the buttons and table are refreshed.
        if(selectedKeyStoreUid != null && keyStoreMap.containsKey(selectedKeyStoreUid)) {
            keyStoreComboBox.setSelectedItem(selectedKeyStoreUid);
        } else {
            keyStoreComboBox.setSelectedItem(PLEASE_SELECT_ONE);
        }
    }

    public void getProperties(CertificateManagerProperties certificateManagerProperties) {
        // Stores the index, not the uid; 0 means the placeholder and -1 means an empty combo box.
        certificateManagerProperties.setKeyStoreSelected(keyStoreComboBox.getSelectedIndex());
    }

    /**
     * Index 0 (placeholder) or -1 (empty) shows Add, hides Remove, and disables New and Import;
     * any index of 1 or more does the reverse.
     */
    private void keyStoreActionPerformed() {
        int selected = keyStoreComboBox.getSelectedIndex();
        addKeyStoreBtn.setVisible(selected <= 0);
        removeKeyStoreBtn.setVisible(selected > 0);
        myCertificateNewBtn.setEnabled(selected > 0);
        myCertificateImportBtn.setEnabled(selected > 0);
        loadCertificates();
    }

    private void loadCertificates() {
        // The counter is incremented before the placeholder check, so choosing the placeholder
        // also discards any load still in progress.
        int load = ++certificateLoads;
        MyCertificateTableModel model = (MyCertificateTableModel) myCertificateTable.getModel();
        if (model != null) {
            // The table is emptied at once, so the previous store's rows never remain on screen
            // while the new list is fetched.
            model.setNumRows(0);
        }

        String uid = (String)keyStoreComboBox.getSelectedItem();
        if (uid == null || uid.isEmpty() || uid.equals(PLEASE_SELECT_ONE)) {
            return;
        }

        KeyStoreInfo keyStoreSelected = (KeyStoreInfo)keyStoreMap.get(uid);
        Map<String, CertificateInfo> certificateMap = keyStoreSelected != null ? keyStoreSelected.getCertificates() : null;
        if (certificateMap != null) {
            // The cached certificates of the selected store are dropped before the fetch;
            // exportMyCertificate and deleteMyCertificateItemActionPerformed see them again only
            // after done() refills the map.
            certificateMap.clear();
        }

        // The server call runs off the event thread; done() runs on the event thread, where the
        // model and cached map are updated.
        new SwingWorker<List<CertificateInfo>, Void>() {
            @Override
            protected List<CertificateInfo> doInBackground() throws Exception {
                return SSLManagerServiceClient.getInstance().getAllCertificates(uid);
            }

            @Override
            protected void done() {
                // Example: the user selects store A (load 1), then store B (load 2); if A's result
                // arrives last, 1 != 2 and it is dropped, so only B's certificates appear.
                if (load != certificateLoads) {
                    return;
                }
                try {
                    // get() wraps any failure from doInBackground in ExecutionException, so the
                    // cause is unwrapped below to build the message.
                    List<CertificateInfo> values = get();
                    for (CertificateInfo item : values) {
                        if (model != null) {
                            model.addRow(item);
                        }
                        if (certificateMap != null) {
                            certificateMap.put(item.getAlias(), item);
                        }
                    }
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof SSLManagerApiClientException) {
                        showError("Failed to load certificates. Error: " + cause.getMessage());
                    } else {
                        logger.error("Unexpected error while loading certificates", e);
                        showError("An unexpected error occurred: " + cause.getMessage());
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that InterruptedException cleared before the
                    // error is shown.
                    Thread.currentThread().interrupt();
                    showError("Operation was interrupted.");
                }
            }
        }.execute();
    }

    private void myCertificateImportBtnActionPerformed(java.awt.event.ActionEvent evt) {
        ImportMyCertificateDialog importDialog = new ImportMyCertificateDialog(parent);

        List<ImportItem> items = importDialog.getItems();
        importDialog.getFailures();

        // Nothing is offered for selection when the import dialog returns no items.
        if (items == null || items.isEmpty()) {
            return;
        }

        // The reload callback lets the selection dialog refresh this table after it has imported
        // certificates into the selected store.
        new ImportMyCertificateSelectDialog(parent, items, getKeyStoreSelected(), () -> loadCertificates());
    }

    private void myCertificateDetailMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        int rowSelectedIndex = myCertificateTable.getSelectedRow();
        if (rowSelectedIndex > -1) {
            MyCertificateTableModel model = (MyCertificateTableModel) myCertificateTable.getModel();
            // The selected view row is converted to a model index, so the alias read from column 0
            // is correct even when the table is sorted.
            String alias = (String) model.getValueAt(myCertificateTable.convertRowIndexToModel(rowSelectedIndex), 0);

            String uid = (String)keyStoreComboBox.getSelectedItem();
            if (uid == null || uid.isEmpty() || uid.equals(PLEASE_SELECT_ONE)) {
                return;
            }

            try {
                // The chain is fetched from the server on the event thread each time, not from the
                // cached CertificateInfo; any failure shows its message and no dialog.
                X509Certificate[] certs = SSLManagerServiceClient.getInstance().getCertificateChain(uid, alias);
                // Passes 0 as the import action to the shared details dialog.
                showDetailCertificateDialog(certs, 0);
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }
    }

    /**
     * type must be "Certificate", "Private Key" or "Public Key"; anything else shows an error
     * before any selection is checked.
     */
    private void exportMyCertificate(String type) {
        String[] options = {"Certificate", "Private Key", "Public Key"};
        if (!ArrayUtils.contains(options, type)) {
            showError("Not support to export " + type);
            return;
        }

        int rowSelectedIndex = myCertificateTable.getSelectedRow();
        if (rowSelectedIndex < 0) {
            return;
        }

        MyCertificateTableModel model = (MyCertificateTableModel) myCertificateTable.getModel();
        String alias = (String) model.getValueAt(myCertificateTable.convertRowIndexToModel(rowSelectedIndex), 0);

        String uid = (String)keyStoreComboBox.getSelectedItem();
        if (uid == null || uid.isEmpty() || uid.equals(PLEASE_SELECT_ONE)) {
            return;
        }

        KeyStoreInfo keyStoreInfo = getKeyStoreSelected();
        if (keyStoreInfo == null) {
            return;
        }

        // The alias must be present in the store's cached certificate map, which loadCertificates
        // refills; while a load is still running the lookup finds nothing and the export stops
        // silently.
        CertificateInfo certificateInfo = keyStoreInfo.getCertificate(alias);
        if (certificateInfo == null) {
            return;
        }

        // Private key and certificate chain exports are handled by their own dialogs, which
        // receive the alias and key store uid.
        if ("Private Key".equals(type)) {
            new ExportPrivateKeyDialog(parent, alias, uid).setVisible(true);
            return;
        }

        if ("Certificate".equals(type)) {
            new ExportCertificateDialog(parent, alias, uid).setVisible(true);
            return;
        }

        if ("Public Key".equals(type)) {
            try {
                // For an alias that cleanFileName returns unchanged, such as "server", the
                // suggested name is "server.pubkey.pem".
                String defaultFileName = FileNameUtil.cleanFileName(alias) + ".pubkey.pem";
                String extension = "pem";
                File exportFile = new FileChooser().createFileForExport(parent, defaultFileName, extension);
                // A null file ends the export without contacting the server or showing a message.
                if (exportFile == null) {
                    return;
                }

                String exportContent = SSLManagerServiceClient.getInstance().exportPublicKey(uid, alias);
                if (exportContent != null) {
                    // The PEM text is written as UTF-8, and the success message appears only after
                    // the write returns without error.
                    FileUtils.writeStringToFile(exportFile, exportContent, StandardCharsets.UTF_8);
                    JOptionPane.showMessageDialog(parent, type + " exported successfully.", "Success", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    showError("Failed to export. Data is null.");
                }
            } catch (Exception e) {
                showError("Failed to export. Error: " + e.getMessage());
            }
        }
    }

    private void deleteMyCertificateItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Confirmation comes before the selection check, so the question is asked even when no row
        // is selected.
        int option = JOptionPane.showConfirmDialog(parent, "Would you like to remove certificate?");
        if (option != JOptionPane.OK_OPTION) {
            return;
        }

        int rowSelectedIndex = myCertificateTable.getSelectedRow();
        if (rowSelectedIndex < 0) {
            return;
        }

        MyCertificateTableModel model = (MyCertificateTableModel) myCertificateTable.getModel();
        // The alias is read through the model index, as in the other row actions, so sorting does
        // not change which certificate is deleted.
        String alias = (String) model.getValueAt(myCertificateTable.convertRowIndexToModel(rowSelectedIndex), 0);

        String uid = (String)keyStoreComboBox.getSelectedItem();
        if (uid == null || uid.isEmpty() || uid.equals(PLEASE_SELECT_ONE)) {
            return;
        }

        KeyStoreInfo keyStoreInfo = getKeyStoreSelected();
        if (keyStoreInfo == null) {
            return;
        }

        try {
            // The table is reloaded only after the server delete succeeds; on failure the row
            // stays and the exception text is shown.
            SSLManagerServiceClient.getInstance().deleteCertificate(uid, alias);
            loadCertificates();
        } catch (Exception e) {
            showError("Failed to remove certificate. Error: " + e);
        }
    }

    /**
     * Returns whatever keyStoreMap holds for the selected combo item, or null when it holds
     * nothing for that key.
     */
    private KeyStoreInfo getKeyStoreSelected() {
        String uid = (String)keyStoreComboBox.getSelectedItem();
        return (KeyStoreInfo)keyStoreMap.get(uid);
    }

    private void showDetailCertificateDialog(X509Certificate[] certs, int importAction) {
        // Forwards the chain and import action unchanged to the dialog given to the constructor.
        detailCertificateDialog.showDialog(certs, importAction);
    }

    private void showError(String err) {
        // Errors are shown through the platform frame's alert, owned by the same parent window as
        // the other dialogs.
        PlatformUI.SOLVELIX_FRAME.alertError(parent, err);
    }

}
