/*
 * Lets the user pick a trusted store from a combo box and shows that store's certificates in a
 * read-only table, with buttons and a right-click menu for adding or removing stores and
 * importing, viewing or deleting certificates. setProperties must run first, because it fills
 * trustedStoreMap and the combo box and attaches the listener through which each later selection
 * change reaches loadCertificates. Each load clears the table and asks the server for the store's
 * certificates on a SwingWorker thread. done() fills the table and the store's cached certificate
 * map only if no newer load has started. Server calls that change a store or certificate run on
 * the event thread, and after a certificate changes the table is reloaded.
 */
package com.dorreto.ssl.client.certificate;

import com.dorreto.ssl.client.dialog.DetailCertificateDialog;
import com.dorreto.ssl.client.dialog.ImportTrustedCertificateDialog;
import com.dorreto.ssl.client.dialog.KeyStoreDialog;
import com.dorreto.ssl.client.exception.SSLManagerApiClientException;
import com.dorreto.ssl.client.model.CertificateTableModel;
import com.dorreto.ssl.client.model.TrustedCertificateTableModel;
import com.dorreto.ssl.client.service.SSLManagerServiceClient;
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
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class TrustedCertificatePanel extends JPanel {
	
	private final Logger logger = LogManager.getLogger(this.getClass());
	
	/**
	 * Combo box entry at index 0 that stands for no store; every handler that needs a store uid
	 * stops when it sees this value.
	 */
	private static final String PLEASE_SELECT_ONE = "-- Please Select One --";

	/**
	 * Store uid to KeyStoreInfo, shared with the properties object given to setProperties, so puts
	 * and removes here change that object's map too.
	 */
	private Map<String, Object> trustedStoreMap;
	private DetailCertificateDialog detailCertificateDialog;
	
	private JScrollPane trustedCertificateScrollPane;
	private SolvelixTable trustedCertificateTable;
	private JLabel trustedStoreLabel;
	private JComboBox<String> trustedStoreComboBox;
	/**
	 * Not attached in initComponents; setProperties adds it only after repopulating the combo box.
	 */
	ActionListener trustedStoreActionListener;
	private JButton addTrustedStoreBtn;
	private JButton removeTrustedStoreBtn;
	private JButton trustedCertificateImportBtn;
	
	private JPopupMenu trustedCertificatePopupMenu;
	// Counts the loads started, so that a load ending after a newer one has started adds nothing.
	private int certificateLoads;

	public TrustedCertificatePanel(DetailCertificateDialog detailCertificateDialog) {
		this.detailCertificateDialog = detailCertificateDialog;
		initComponents();
		initLayout();
	}

	private void initComponents() {
		trustedStoreLabel = new JLabel("Trusted Store:");
		
		trustedStoreComboBox = new JComboBox<String>();
		trustedStoreComboBox.setToolTipText("Trusted Store");
		trustedStoreActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				trustedStoreActionPerformed();
			}
		};
		
		addTrustedStoreBtn = new JButton(new ImageIcon(Frame.class.getResource("images/add.png")));
		addTrustedStoreBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The dialog returns a saved store or null if nothing was saved. Selecting the new
				// last item fires the combo box listener, so the buttons switch and the new
				// store's certificates load.
				KeyStoreDialog dialog = new KeyStoreDialog(parent, trustedStoreMap, true);
				KeyStoreInfo keyStoreInfo = dialog.getKeyStoreSaved();
				if(keyStoreInfo != null) {
					String uid = keyStoreInfo.getUid();
					trustedStoreMap.put(uid, keyStoreInfo);
					
					trustedStoreComboBox.addItem(uid);
					trustedStoreComboBox.setSelectedIndex(trustedStoreComboBox.getItemCount() - 1);
				}
			}
		});
		
		removeTrustedStoreBtn = new JButton(new ImageIcon(Frame.class.getResource("images/delete.png")));
		removeTrustedStoreBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The user confirms before the selection is checked, so answering OK with the
				// placeholder selected does nothing. The server delete runs first and the local
				// map and combo box change only if it does not throw.
				int option = JOptionPane.showConfirmDialog(parent, "Would you like to remove trusted store?");
				if (option != JOptionPane.OK_OPTION) {
					return;
				}
				
				String uid = (String)trustedStoreComboBox.getSelectedItem();
				if(uid == null || uid.isEmpty() || uid.equals(PLEASE_SELECT_ONE)) {
					return;
				} else {
					try {
						SSLManagerServiceClient.getInstance().deleteTruststore(uid);
						
						trustedStoreMap.remove(uid);
						trustedStoreComboBox.removeItem(uid);
					} catch (Exception e) {
						showError("Failed to remove trusted store. Error: " + e);
					}
				}
			}
		});
		
		trustedCertificateImportBtn = new JButton("Import");
		trustedCertificateImportBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				trustedCertificateImportBtnActionPerformed(evt);
			}
		});

		// Cells are never editable; rows are selected whole, for the popup menu's actions.
		trustedCertificateTable = new SolvelixTable() {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		trustedCertificateTable.setModel(new TrustedCertificateTableModel());

		trustedCertificateTable.setRowSelectionAllowed(true);
		trustedCertificateTable.setColumnSelectionAllowed(false);

		// Column 0 holds the alias read by the view and delete actions and column 3 the expiry
		// date that the renderer and highlighter below use.
		trustedCertificateTable.getColumnModel().getColumn(0).setMinWidth(200);
		trustedCertificateTable.getColumnModel().getColumn(0).setPreferredWidth(200);
		trustedCertificateTable.getColumnModel().getColumn(1).setMinWidth(300);
		trustedCertificateTable.getColumnModel().getColumn(1).setPreferredWidth(300);
		trustedCertificateTable.getColumnModel().getColumn(2).setMinWidth(300);
		trustedCertificateTable.getColumnModel().getColumn(2).setPreferredWidth(300);
		trustedCertificateTable.getColumnModel().getColumn(3).setMinWidth(160);
		trustedCertificateTable.getColumnModel().getColumn(3).setPreferredWidth(160);

		DateCellRenderer dateCellRenderer = new DateCellRenderer();
		dateCellRenderer.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		trustedCertificateTable.getColumnExt(3).setCellRenderer(dateCellRenderer);

		// Marks a cell as expired only in the view column whose header is the model's fourth
		// column name and only when its Calendar is before now. Example: a certificate that
		// expired yesterday compares below zero and is highlighted, while a null date or a future
		// date is not.
		HighlightPredicate validityHighlighterPredicate = new HighlightPredicate() {
			@Override
			public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {

				if (adapter.column == trustedCertificateTable.getColumnViewIndex(CertificateTableModel.columnNames[3])) {
					Calendar expire = (Calendar) trustedCertificateTable.getValueAt(adapter.row, adapter.column);
					if (expire != null) {
						int comparison = expire.compareTo(Calendar.getInstance());
						if (comparison < 0) {
							return true;
						}
					}
				}
				return false;
			}
		};

		// The same colours are given for the normal and selected states, so an expired date keeps
		// its look when its row is selected.
		trustedCertificateTable.addHighlighter(new ColorHighlighter(validityHighlighterPredicate, UIConstants.INVALID_COLOR,
				Color.BLACK, UIConstants.INVALID_COLOR, Color.BLACK));

		// Both press and release are handled because Swing reports the popup trigger on one or the
		// other depending on the platform.
		trustedCertificateTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				handlePopupEvent(e);
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent e) {
				handlePopupEvent(e);
			}

			public void handlePopupEvent(java.awt.event.MouseEvent e) {
				int row = trustedCertificateTable.rowAtPoint(new Point(e.getX(), e.getY()));
				// A click below the last row clears the selection, so the menu actions find no
				// selected row.
				if (row == -1) {
					deselectCertificateRows();
				}

				if (e.isPopupTrigger() && row != -1) {
					// The row under the pointer is selected before the menu opens, so View Details
					// and Delete act on the clicked row rather than on an earlier selection.
					trustedCertificateTable.setRowSelectionInterval(row, row);
					trustedCertificatePopupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			public void deselectCertificateRows() {
				trustedCertificateTable.clearSelection();
			}
		});
		
		trustedCertificateScrollPane = new JScrollPane();
		trustedCertificateScrollPane.setViewportView(trustedCertificateTable);
		
		// right mouse pop-up menu
		trustedCertificatePopupMenu = new JPopupMenu();

		JMenuItem detailItem = new JMenuItem("View Details");
		detailItem.setIcon(new ImageIcon(Frame.class.getResource("images/application_view_list.png")));
		detailItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				trustedCertificateDetailMenuItemActionPerformed(e);
			}
		});
		trustedCertificatePopupMenu.add(detailItem);
		
		JMenuItem deleteItem = new JMenuItem("Delete");
		deleteItem.setIcon(new ImageIcon(Frame.class.getResource("images/delete.png")));
		deleteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				trustedCertificateDeleteBtnActionPerformed(e);
			}
		});
		trustedCertificatePopupMenu.add(deleteItem);
		
	}
	
	private void initLayout() {
		setLayout(new MigLayout("fill, insets 0", "[grow]", "[][grow]"));
		
		JPanel trustedStorePanel = new JPanel();
		trustedStorePanel.setBackground(Color.WHITE);
		trustedStorePanel.add(trustedStoreLabel);
		trustedStorePanel.add(trustedStoreComboBox);
		trustedStorePanel.add(addTrustedStoreBtn);
		trustedStorePanel.add(removeTrustedStoreBtn);
		add(trustedStorePanel);
		
		JPanel trustedCertificateSubPanel = new JPanel();
		trustedCertificateSubPanel.setBackground(Color.WHITE);
		// The table grows to fill the sub-panel and the Import button sits under it.
		trustedCertificateSubPanel.setLayout(new MigLayout("fill, flowy, insets 0", "[grow][]", "[grow]"));
		trustedCertificateSubPanel.add(trustedCertificateScrollPane, "grow, wrap");		
		trustedCertificateSubPanel.add(trustedCertificateImportBtn, "growx, aligny top, split");
		add(trustedCertificateSubPanel, "newline, growx, aligny top");
	}
	
	/**
	 * The selected uid is read before the combo box is cleared, so the same store stays selected
	 * when it still exists in the new map. The listener is detached while items are removed and
	 * added, so filling the box triggers no loads. JComboBox.setSelectedItem fires an action event
	 * even when the item is unchanged, so once the listener is back the buttons and the table are
	 * refreshed one time.
	 */
	public void setProperties(CertificateManagerProperties certificateManagerProperties) {
		String selectedTrustedStoreUid = (String)trustedStoreComboBox.getSelectedItem();
		
		trustedStoreMap = certificateManagerProperties.getTrustedStoreMap();

		trustedStoreComboBox.removeActionListener(trustedStoreActionListener);
		trustedStoreComboBox.removeAllItems();
		trustedStoreComboBox.addItem(PLEASE_SELECT_ONE);
		
		trustedStoreMap.forEach((k, v) -> {
			trustedStoreComboBox.addItem(k);
		});
		trustedStoreComboBox.addActionListener(trustedStoreActionListener);

		if(selectedTrustedStoreUid != null && trustedStoreMap.containsKey(selectedTrustedStoreUid)) {
			trustedStoreComboBox.setSelectedItem(selectedTrustedStoreUid);
		} else {
			trustedStoreComboBox.setSelectedItem(PLEASE_SELECT_ONE);
		}
	}
	
	/**
	 * Stores the combo box index, not the uid. Index 0 is the placeholder and -1 means the box is
	 * empty. Example: with stores a and b listed after the placeholder, selecting b stores 2.
	 */
	public void getProperties(CertificateManagerProperties certificateManagerProperties) {
		certificateManagerProperties.setTrustedStoreSelected(trustedStoreComboBox.getSelectedIndex());
	}
	
	private void trustedStoreActionPerformed() {
		// Index 0 (placeholder) or -1 (empty box) shows only the add button and disables Import;
		// any real store shows only the remove button and enables Import.
		int selected = trustedStoreComboBox.getSelectedIndex();
		addTrustedStoreBtn.setVisible(selected <= 0);
		removeTrustedStoreBtn.setVisible(selected > 0);
		trustedCertificateImportBtn.setEnabled(selected > 0);
		
		loadCertificates();
	}
	
	/**
	 * The counter goes up on every call, including calls for the placeholder, so a load still
	 * running for an earlier selection is discarded even when the new selection needs no load. The
	 * table is emptied at once so rows from the earlier store do not stay on screen.
	 */
	private void loadCertificates() {
		int load = ++certificateLoads;
		TrustedCertificateTableModel model = (TrustedCertificateTableModel) trustedCertificateTable.getModel();
		if (model != null) {
			model.setNumRows(0);
		}

		String uid = (String)trustedStoreComboBox.getSelectedItem();
		if(uid == null || uid.isEmpty() || uid.equals(PLEASE_SELECT_ONE)) {
			return;
		} else {
			KeyStoreInfo trustedStoreSelected = (KeyStoreInfo)trustedStoreMap.get(uid);
			// The store's cached certificate map is emptied now, on the event thread, and refilled
			// in done() from the server result unless a newer load has started. Entries are keyed
			// by alias, so a repeated alias keeps the last certificate.
			Map<String, CertificateInfo> certificateMap = trustedStoreSelected != null ? trustedStoreSelected.getCertificates() : null; 
			if(certificateMap != null) {
				certificateMap.clear();
			}
			
			// Only the server call runs off the event thread, and done() runs back on it. This
			// keeps the reads of certificateLoads and the changes to the table model on one
			// thread.
			new SwingWorker<List<CertificateInfo>, Void>() {
				@Override
				protected List<CertificateInfo> doInBackground() throws Exception {
					return SSLManagerServiceClient.getInstance().getAllTrustedCertificates(uid);
				}

				@Override
				protected void done() {
					// Example: load 1 starts, the user changes store and load 2 starts, so
					// certificateLoads is 2. When load 1 finishes, 1 != 2 and its result is
					// dropped.
					if (load != certificateLoads) {
						return;
					}
					try {
						List<CertificateInfo> values = get();
						for(CertificateInfo item : values) {
							if (model != null) {
								model.addRow(item);
							}
							
							if(certificateMap != null) {
								certificateMap.put(item.getAlias(), item);
							}
						}
					} catch (ExecutionException e) {
						// A failure thrown in doInBackground reaches here wrapped in
						// ExecutionException. API client errors show their message, and any other
						// cause is also logged with its stack trace.
						Throwable cause = e.getCause();
						if(cause instanceof SSLManagerApiClientException) {
							showError("Failed to load certificates. Error: " + cause.getMessage());
						} else {
							logger.error("Unexpected error while loading certificates", e);
							showError("An unexpected error occurred: "+ cause.getMessage());
						}
					} catch (InterruptedException ex) {
						// Restores the interrupt flag that get() cleared before it threw.
						Thread.currentThread().interrupt();
						showError("Operation was interrupted.");
					}
				}
			}.execute();
		}
	}
	
	private void trustedCertificateImportBtnActionPerformed(java.awt.event.ActionEvent evt) {
		// Import runs only when the dialog returns at least one certificate. They go to the shared
		// detail dialog with action code 1, and nothing is imported here.
		ImportTrustedCertificateDialog dialog = new ImportTrustedCertificateDialog(parent);
		X509Certificate[] certs = dialog.getCertificates();
		if(certs != null && certs.length > 0) {
			// 1 = import action
			showDetailCertificateDialog(certs, 1);
		}
	}

	public KeyStoreInfo getTrustedStoreSelected() {
		String uid = (String)trustedStoreComboBox.getSelectedItem();
        // Returns null when the placeholder is selected, because the placeholder is never a key of
        // the map.
        return (KeyStoreInfo)trustedStoreMap.get(uid);
	}
	
	private void trustedCertificateDetailMenuItemActionPerformed(ActionEvent evt) {
		int rowSelectedIndex = trustedCertificateTable.getSelectedRow();
		if (rowSelectedIndex > -1) {
			TrustedCertificateTableModel model = (TrustedCertificateTableModel) trustedCertificateTable.getModel();
			// The selected row is a view index and is converted to a model index, so the alias
			// stays correct if the table is sorted or filtered.
			String alias = (String) model.getValueAt(trustedCertificateTable.convertRowIndexToModel(rowSelectedIndex), 0);
			
			String uid = (String)trustedStoreComboBox.getSelectedItem();
			if(uid == null || uid.isEmpty() || uid.equals(PLEASE_SELECT_ONE)) {
				return;
			} else {
				try {
					X509Certificate[] certs = new X509Certificate[1];
					// The certificate is fetched from the server on the event thread, and any
					// failure shows its message instead of opening the dialog.
					certs[0] = SSLManagerServiceClient.getInstance().getTrustedCertificate(uid, alias);
					// 0 = view action
					showDetailCertificateDialog(certs, 0);
				} catch (Exception e) {
					showError(e.getMessage());
				}
			}
		}
	}
	
	private void trustedCertificateDeleteBtnActionPerformed(ActionEvent evt) {
		int option = JOptionPane.showConfirmDialog(parent, "Would you like to remove trusted certificate?");
		if (option != JOptionPane.OK_OPTION) {
			return;
		}
		
		// Returns quietly if no row is selected, even after the user has confirmed.
		int rowSelectedIndex = trustedCertificateTable.getSelectedRow();
		if (rowSelectedIndex < 0) {
			return;
		}

		TrustedCertificateTableModel model = (TrustedCertificateTableModel) trustedCertificateTable.getModel();
		String alias = (String) model.getValueAt(trustedCertificateTable.convertRowIndexToModel(rowSelectedIndex), 0);
		
		String uid = (String)trustedStoreComboBox.getSelectedItem();
		if(uid == null || uid.isEmpty() || uid.equals(PLEASE_SELECT_ONE)) {
			return;
		}
		
		try {
			// The table reloads only after the server delete succeeds, and on failure the rows
			// stay as they were.
			SSLManagerServiceClient.getInstance().deleteTrustedCertificate(uid, alias);
			loadCertificates();
		} catch (Exception e) {
			showError("Failed to remove trusted certificate. Error: " + e);
		}
	}
	
	/**
	 * Does nothing when no real store is selected or cert is null. After a successful import the
	 * table reloads, so the new alias appears once the server returns the store's certificates.
	 */
	public void addCertificateToTrustedStore(X509Certificate cert, String alias) {
		KeyStoreInfo trustedStore = getTrustedStoreSelected();
		if(trustedStore == null) {
			return;
		}
		
		if(cert != null) {
            try {
            	SSLManagerServiceClient.getInstance().importCertificateToTruststore(trustedStore.getUid(), alias, cert);
            	loadCertificates();
            } catch (Exception e) {
				showError(e.getMessage());
            }
		}
	}
	
	private void showDetailCertificateDialog(X509Certificate[] certs, int action) {
		detailCertificateDialog.showDialog(certs, action);
	}
	
	private void showError(String err) {
		PlatformUI.SOLVELIX_FRAME.alertError(parent, err);
	}
	
	/**
	 * Field initializers run before the constructor body, so parent is already set when
	 * initComponents creates the listeners that use it as the owner of dialogs.
	 */
	private final Frame parent = PlatformUI.SOLVELIX_FRAME;

}
