/*
 * Shows a table of the users in the shared settings view, with an editable role and MFA flag for
 * each user. The role column stores role ID strings. A combo box editor and a renderer, both
 * backed by roleItemById, turn those IDs into role names. An edit in the role or MFA column is
 * written back to the UserView at the same index in settings.getUsers() and turns on save.
 * refreshData reloads the rows and then rebuilds the role choices. resetSelectedUserMfa clears the
 * selected user's mfaSecret preference after the user confirms.
 */
package com.dorreto.roleBased.client.accesscontrol;

import com.dorreto.roleBased.shared.model.AccessControlSettingsView;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.roleBased.shared.model.UserView;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * UI panel for managing user accessions and their associated roles.
 * Provides a table view of all users with their metadata and allows role assignment.
 */
public class AccessionPanel extends JPanel {

    private JTable accessionTable;
    private DefaultTableModel accessionTableModel;
    private JScrollPane accessionScrollPane;
    private AccessControlSettingsView settings;
    /**
     * One combo instance is shared by the role editor. updateRoleEditor refills it in place, so
     * the editor stays attached to the column.
     */
    private JComboBox<RoleItem> roleComboBox;

    /**
     * Maps a role ID string to its combo item. The editor uses it to preselect the current role
     * and the renderer uses it to show role names. updateRoleEditor also adds the "" No Role
     * entry.
     */
    private Map<String, RoleItem> roleItemById = new HashMap<>();

    public AccessionPanel(AccessControlSettingsView settings) {
        this.settings = settings;
        initComponents();
        initLayout();
    }

    private void initComponents() {
        setBackground(UIConstants.BACKGROUND_COLOR);

        // Define columns including MFA status
        String[] columnNames = {"User ID", "Username", "First Name", "Last Name", "Email", "Role", "MFA Enabled"};

        // Create table model with specific column handling
        accessionTableModel = new DefaultTableModel(columnNames, 0) {
            // Returning Boolean.class for column 6 makes JTable draw that column as a checkbox and
            // edit it with one. The indexes follow columnNames: 5 is Role and 6 is MFA Enabled.
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // MFA column is Boolean (checkbox), others use the default
                if (columnIndex == 6) {
                    return Boolean.class;
                }
                return super.getColumnClass(columnIndex);
            }
            // Only Role and MFA Enabled can be edited. The user ID, name and email columns are
            // display only.
            @Override
            public boolean isCellEditable(int row, int column) {
                // Make Role and MFA columns editable
                return column == 5 || column == 6;
            }
        };

        accessionTable = new JTable(accessionTableModel);
        // With single selection, resetSelectedUserMfa always acts on exactly one row.
        accessionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // -------- Role column backed by role IDs, but shows role names in the editor --------

        // Editor: combo of role names; store role IDs when committing
        roleComboBox = new JComboBox<RoleItem>();
        // The "" role ID is the value stored in the table for a user with no role.
        roleComboBox.addItem(new RoleItem("", "No Role"));

        java.util.List<Role> sortedRoles = new ArrayList<>(settings.getRoles());
        // Sorted with plain String order, so uppercase names come before lowercase ones here.
        Collections.sort(sortedRoles, Comparator.comparing(Role::getName));

        for (Role r : sortedRoles) {
            // Skips null roles and roles with null IDs. IDs are turned into strings because the
            // table stores role IDs as strings.
            if (r != null && r.getId() != null) {
                RoleItem item = new RoleItem(r.getId().toString(), r.getName());
                roleComboBox.addItem(item);
                roleItemById.put(item.roleId, item);
            }
        }

        accessionTable.getColumnModel().getColumn(5)
                .setCellEditor(new DefaultCellEditor(roleComboBox) {
                    @Override
                    public java.awt.Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                        // value stored in table is a roleId (String)
                        String roleId = (value instanceof String) ? (String) value : "";
                        // Turns the stored ID back into a combo item, falling back to the ""
                        // entry. For example, value "3" selects role 3's item, and null becomes
                        // "", which looks up the No Role entry.
                        RoleItem item = roleItemById.get(roleId);
                        // set editor selection to match current roleId (or "No Role")
                        roleComboBox.setSelectedItem(item != null ? item : roleItemById.get(""));
                        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
                    }

                    @Override
                    public Object getCellEditorValue() {
                        // return the roleId to store in the table model
                        Object sel = roleComboBox.getSelectedItem();
                        if (sel instanceof RoleItem) {
                            // Commits the chosen item's ID and not its name. Choosing "No Role"
                            // stores "".
                            return ((RoleItem) sel).roleId; // "" for No Role
                        }
                        return "";
                    }
                });

        // Renderer: show role name (convert roleId -> name)
        accessionTable.getColumnModel().getColumn(5).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                                                           boolean isSelected, boolean hasFocus, int row, int column) {
                // The super call applies selection colors and focus styling. Only the text is
                // replaced after it.
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                String roleId = (String) value; // stored value

                // A null or "" ID shows "No Role". An ID missing from roleItemById, such as a role
                // no longer in the settings, shows "Unknown Role".
                if (roleId == null || roleId.isEmpty()) {
                    setText("No Role");
                } else {
                    RoleItem item = roleItemById.get(roleId);
                    setText(item != null ? item.name : "Unknown Role");
                }
                return this;
            }
        });
        // ------------------------------------------------------------------------------

        // Add listener for table model changes (including checkbox)
        accessionTableModel.addTableModelListener(e -> {
            // Only UPDATE events are handled. INSERT events from addRow and DELETE events from
            // setRowCount in populateUserData are ignored, so reloading rows does not turn on
            // save.
            if (e.getType() == javax.swing.event.TableModelEvent.UPDATE) {
                int row = e.getFirstRow();
                // The table row index is used as the index into settings.getUsers(). This works
                // because populateUserData adds rows in list order and no sorter is installed. The
                // bounds check skips rows outside the list.
                if (row >= 0 && row < settings.getUsers().size()) {
                    UserView user = settings.getUsers().get(row);

                    // A whole-row update reports TableModelEvent.ALL_COLUMNS (-1) as its column,
                    // so neither branch runs for it.
                    if (e.getColumn() == 5) { // Role column
                        // The stored value in column 5 is the role ID (String)
                        String newRole = (String) accessionTableModel.getValueAt(row, 5);
                        user.setRoleId(newRole);
                        PlatformUI.SOLVELIX_FRAME.setSaveEnabled(true);
                    } else if (e.getColumn() == 6) { // MFA status column
                        Boolean mfaStatus = (Boolean) accessionTableModel.getValueAt(row, 6);
                        user.setMfaEnabled(mfaStatus);
                        PlatformUI.SOLVELIX_FRAME.setSaveEnabled(true);
                    }
                }
            }
        });

        // Populate data
        populateUserData();

        // Scroll pane
        accessionScrollPane = new JScrollPane(accessionTable);
        accessionScrollPane.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.GRAY),
                "Users",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("SansSerif", Font.BOLD, 12)
        ));

        accessionTableModel.addTableModelListener(e -> {
            if (e.getType() == javax.swing.event.TableModelEvent.UPDATE && e.getColumn() == 5) {
                int row = e.getFirstRow();
                if (row >= 0 && row < settings.getUsers().size()) {
                    UserView user = settings.getUsers().get(row);
                    // role column now stores the ROLE ID
                    String newRole = (String) accessionTableModel.getValueAt(row, 5);
                    user.setRoleId(newRole);
                    PlatformUI.SOLVELIX_FRAME.setSaveEnabled(true);
                }
            }
        });
    }

    private void initLayout() {
        // A single growing cell, so the scroll pane fills the panel inside the 12-pixel insets.
        setLayout(new MigLayout("insets 12, novisualpadding, hidemode 3, fill", "[grow]", "[grow]"));

        // Table takes the entire panel
        add(accessionScrollPane, "cell 0 0, grow");
    }

    public void updateRoleEditor() {
        // Clears and refills the existing combo box instead of replacing it, so the cell editor
        // built in initComponents keeps working with the new role list.
        roleComboBox.removeAllItems();
        roleItemById.clear();

        // Always allow "No Role"
        RoleItem noRole = new RoleItem("", "No Role");
        roleComboBox.addItem(noRole);
        roleItemById.put("", noRole);

        // A null role list is treated as empty, which leaves only "No Role".
        java.util.List<Role> sortedRoles = new ArrayList<>(
                settings.getRoles() != null ? settings.getRoles() : java.util.Collections.emptyList()
        );

        // Case-insensitive name order, with null names sorted as "". For example, "Zed", "admin"
        // and "Auditor" are listed as admin, Auditor, Zed.
        sortedRoles.sort(Comparator.comparing(
                r -> r.getName() != null ? r.getName() : "",
                String.CASE_INSENSITIVE_ORDER
        ));

        for (Role role : sortedRoles) {
            if (role != null && role.getId() != null) {
                RoleItem item = new RoleItem(role.getId().toString(), role.getName());
                roleComboBox.addItem(item);
                roleItemById.put(item.roleId, item);
            }
        }
    }

    private void populateUserData() {
        // Removes every row before reloading, so rows are not duplicated across refreshes.
        accessionTableModel.setRowCount(0);

        for (UserView user : settings.getUsers()) {
            // The user ID is stored as a String, and resetSelectedUserMfa parses it back with
            // Integer.parseInt. Column 5 holds the raw role ID, which the renderer shows as a
            // name.
            accessionTableModel.addRow(new Object[]{
                    String.valueOf(user.getUserId()),
                    user.getUsername(),
                    user.getFirstName(),
                    user.getLastName(),
                    user.getEmailAddress(),
                    user.getRoleId(),
                    user.isMfaEnabled()
            });
        }

        if (!settings.getUsers().isEmpty()) {
            // Selects the first user whenever the list is not empty. This fires the selection
            // listener that AccessControlPanel attached to this table.
            accessionTable.setRowSelectionInterval(0, 0);
        }
    }

    public void refreshData() {
        populateUserData();
        // Rows are reloaded first and then the role choices are rebuilt from the same settings.
        updateRoleEditor();
    }

    /**
     * Resets the MFA secret for the selected user.
     * Should be called when a UI action is triggered.
     */
    public void resetSelectedUserMfa() {
        int selectedRow = accessionTable.getSelectedRow();
        if (selectedRow == -1) return;

        // Reads the username from column 1 and parses the numeric user ID from the string in
        // column 0.
        String username = (String) accessionTableModel.getValueAt(selectedRow, 1);
        int userId = Integer.parseInt((String) accessionTableModel.getValueAt(selectedRow, 0));

        int confirm = JOptionPane.showConfirmDialog(this,
                "Are you sure you want to reset the MFA secret for " + username + "? This will require them to set up MFA again.",
                "Confirm MFA Reset", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        // Any answer other than Yes, including closing the dialog, leaves the user unchanged.
        if (confirm != JOptionPane.YES_OPTION) return;

        try {
            // Sets that user's "mfaSecret" preference to an empty string on the server. Only
            // ClientException is caught and reported in a dialog.
            PlatformUI.SOLVELIX_FRAME.solvelixClient.setUserPreference(userId, "mfaSecret", "");
            JOptionPane.showMessageDialog(this, "MFA secret reset for " + username + ".", "Success", JOptionPane.INFORMATION_MESSAGE);
        } catch (ClientException e) {
            JOptionPane.showMessageDialog(this, "Failed to reset MFA secret: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public JTable getAccessionTable() {
        return accessionTable;
    }

    public DefaultTableModel getAccessionTableModel() {
        return accessionTableModel;
    }

    // Item for combobox keeping roleId -> displayed name
    public static final class RoleItem {
        public final String roleId; // "" for No Role
        public final String name;

        public RoleItem(String roleId, String name) {
            this.roleId = roleId;
            this.name = name;
        }

        /**
         * JComboBox shows an item's toString, so the list shows role names while roleId stays
         * available to the editor.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
