/*
 * Edits, in a Swing panel, the roles held in an AccessControlSettingsView. A role list sorted by
 * name drives a detail area with one permission box per group or Settings child, a channel scope
 * editor and a description box. Selecting a role copies its values into those widgets through
 * updateRoleDetails, and the widgets change nothing on the role until handleSaveRole copies them
 * back. New, duplicate, rename and delete work directly on settings.getRoles(), and delete also on
 * user role IDs, then enable the main frame's save action. Channel group and channel names come
 * from the platform client, through caches filled on first use and two picker dialogs.
 */
package com.dorreto.roleBased.client.accesscontrol;

import com.dorreto.roleBased.client.permissions.PermissionConstants;
import com.dorreto.roleBased.shared.model.AccessControlSettingsView;
import com.dorreto.roleBased.shared.model.ChannelScope;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.roleBased.shared.model.ScopeType;
import com.dorreto.roleBased.shared.model.UserView;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.UIConstants;
import com.solvelix.connect.model.Channel;
import com.solvelix.connect.model.ChannelGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * The Role objects listed are the same instances held in settings.getRoles(), so every edit made
 * here changes that settings object directly.
 */
public class RolePanel extends JPanel {

    /**
     * Used for the Dashboard and Lookup Manager boxes in place of
     * PermissionConstants.PERMISSION_LEVELS. Neither array has a No Permission entry.
     */
    private static final String[] DASHBOARD_PERMISSION_LEVELS = { "View", "Editor" };
    private static final String[] LOOKUP_MANAGER_PERMISSION_LEVELS = { "View", "Editor" };

    private JList<Role> rolesList;
    private DefaultListModel<Role> rolesListModel;
    private JScrollPane rolesScrollPane;
    private JPanel roleDetailsPanel;
    private JPopupMenu contextMenu;
    /**
     * Held by reference: roles and users are read and changed in place, never copied.
     */
    private AccessControlSettingsView settings;
    /**
     * Starts as an ArrayList copy of PermissionConstants.SETTINGS_CHILD_GROUPS so
     * addSettingsChildGroups can append to it. Its order sets the order of the Settings rows and
     * of the keys built as "Settings." + name.
     */
    private final List<String> settingsChildGroups;
    private JPanel permissionsPanel;
    private JScrollPane permissionsScrollPane;
    /**
     * Keys are either a top-level group name or "Settings.<child>", and the same keys go to
     * Role.getPermission and setPermission, so this map is the only link between the boxes and
     * role data. rebuildPermissionsPanel refills it from scratch.
     */
    private Map<String, JComboBox<String>> permissionComboBoxes;
    private JButton setNoPermissionButton;
    private JButton setViewButton;
    private JButton setEditorButton;
    private JRadioButton allChannelsRadio;
    private JRadioButton selectedOnlyRadio;
    private DefaultTableModel groupTableModel;
    private DefaultTableModel channelTableModel;
    private JTable groupTable;
    private JTable channelTable;
    private JButton addGroupButton;
    private JButton removeGroupButton;
    private JButton addChannelButton;
    private JButton removeChannelButton;
    private JPanel channelScopePanel;
    private JSplitPane topSplitPane;
    /**
     * Map IDs to display names, with the ID used as the name when the server gives none. Null
     * means not loaded yet. The group Add handler and the channel tree picker replace them
     * wholesale.
     */
    private Map<String, String> groupNameCache;
    private Map<String, String> channelNameCache;
    private JTextArea roleDescriptionArea;
    private JButton newButton;
    private JButton saveButton;

    public RolePanel(AccessControlSettingsView settings) {
        this.settings = settings;
        // This list must exist before initComponents, which builds the Settings rows from it.
        // initComponents ends with refreshData(true), so the first role is loaded before
        // initLayout places any widget.
        this.settingsChildGroups = new ArrayList<>(Arrays.asList(PermissionConstants.SETTINGS_CHILD_GROUPS));
        initComponents();
        initLayout();
    }

    private void initComponents() {
        setBackground(UIConstants.BACKGROUND_COLOR);

        rolesListModel = new DefaultListModel<>();
        rolesList = new JList<>(rolesListModel);
        rolesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Shows only the role name. The cast holds because rolesListModel only takes Role
        // elements.
        rolesList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                setText(((Role) value).getName());
                return this;
            }
        });
        rolesScrollPane = new JScrollPane(rolesList);
        rolesScrollPane.setPreferredSize(new Dimension(150, 200));
        rolesScrollPane.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.GRAY),
            "Roles",
            TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION,
            new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12)
        ));

        contextMenu = new JPopupMenu();
        JMenuItem editNameItem = new JMenuItem("Edit Name");
        JMenuItem duplicateItem = new JMenuItem("Duplicate");
        JMenuItem deleteItem = new JMenuItem("Delete");

        // Every menu action works on the list's selected index, which the right-click handler sets
        // before showing the menu.
        editNameItem.addActionListener(e -> handleEditName());
        duplicateItem.addActionListener(e -> handleDuplicateRole());
        deleteItem.addActionListener(e -> handleDeleteRole());

        contextMenu.add(editNameItem);
        contextMenu.add(duplicateItem);
        contextMenu.add(deleteItem);

        roleDetailsPanel = new JPanel();
        roleDetailsPanel.setBackground(UIConstants.BACKGROUND_COLOR);
        roleDetailsPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.GRAY),
            "Role Detail",
            TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION,
            new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12)
        ));

        permissionsPanel = new JPanel();
        permissionsPanel.setBackground(UIConstants.BACKGROUND_COLOR);
        permissionComboBoxes = new HashMap<>();
        // Labels go in a 200px column and boxes in a 150px column. With wrap 2 each label and its
        // box form one row, so every add below must come as a label-and-box pair.
        permissionsPanel.setLayout(new MigLayout("insets 5, wrap 2", "[200px][150px]", ""));
        permissionsPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.GRAY),
            "Permissions",
            TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION,
            new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12)
        ));

        // Adds one row per group. Settings gets a heading plus an empty filler cell to keep the
        // pairs aligned, then one indented row per child group, keyed "Settings.<child>".
        // rebuildPermissionsPanel repeats this logic and has to stay in step with it.
        for (String group : PermissionConstants.PERMISSION_GROUPS) {
            if (!group.equals("Settings")) {
                JLabel groupLabel = new JLabel(group);
                groupLabel.setFont(groupLabel.getFont().deriveFont(java.awt.Font.BOLD));
                permissionsPanel.add(groupLabel, "gapy 5");
                JComboBox<String> comboBox;
                if (group.equals("Dashboard")) {
                    comboBox = new JComboBox<>(DASHBOARD_PERMISSION_LEVELS);
                } else if (group.equals("Lookup Manager")) {
                    comboBox = new JComboBox<>(LOOKUP_MANAGER_PERMISSION_LEVELS);
                } else {
                    comboBox = new JComboBox<>(PermissionConstants.PERMISSION_LEVELS);
                }
                permissionComboBoxes.put(group, comboBox);
                permissionsPanel.add(comboBox, "wmin 150");
            } else {
                JLabel groupLabel = new JLabel(group);
                groupLabel.setFont(groupLabel.getFont().deriveFont(java.awt.Font.BOLD));
                permissionsPanel.add(groupLabel, "gapy 5");
                permissionsPanel.add(new JLabel(""), "wmin 150");
                for (String childGroup : settingsChildGroups) {
                    JLabel childLabel = new JLabel(childGroup);
                    permissionsPanel.add(childLabel, "gapleft 20, gapy 2");
                    JComboBox<String> childComboBox = new JComboBox<>(PermissionConstants.PERMISSION_LEVELS);
                    String childKey = "Settings." + childGroup;
                    permissionComboBoxes.put(childKey, childComboBox);
                    permissionsPanel.add(childComboBox, "wmin 150");
                }
            }
        }

        permissionsScrollPane = new JScrollPane(permissionsPanel);
        permissionsScrollPane.setBorder(null);

        setNoPermissionButton = new JButton("Set All to No Permission");
        setViewButton = new JButton("Set All to View");
        setEditorButton = new JButton("Set All to Editor");
        // These buttons only change the combo boxes. The role stays unchanged until Save.
        setNoPermissionButton.addActionListener(e -> setAllPermissions("No Permission"));
        setViewButton.addActionListener(e -> setAllPermissions("View"));
        setEditorButton.addActionListener(e -> setAllPermissions("Editor"));

        // All channels starts selected, which matches the disabled tables and buttons set up
        // below.
        allChannelsRadio = new JRadioButton("All channels", true);
        allChannelsRadio.setBackground(UIConstants.BACKGROUND_COLOR);
        selectedOnlyRadio = new JRadioButton("Selected only");
        selectedOnlyRadio.setBackground(UIConstants.BACKGROUND_COLOR);
        ButtonGroup channelScopeRadioGroup = new ButtonGroup();
        channelScopeRadioGroup.add(allChannelsRadio);
        channelScopeRadioGroup.add(selectedOnlyRadio);

        // Column 1 holds the ID and column 0 is for display only. Save, the pickers and the
        // already-added checks all read IDs from column 1. No cell can be edited.
        groupTableModel = new DefaultTableModel(new String[] { "Name", "ID" }, 0) {
            @Override
            public boolean isCellEditable(int row, int column) { return false; }
        };
        groupTable = new JTable(groupTableModel);
        groupTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        groupTable.getTableHeader().setReorderingAllowed(false);
        // Stays disabled and unfocusable until Selected only turns it on through setScopeEnabled.
        groupTable.setEnabled(false);
        groupTable.setFocusable(false);

        channelTableModel = new DefaultTableModel(new String[] { "Name", "ID" }, 0) {
            @Override
            public boolean isCellEditable(int row, int column) { return false; }
        };
        channelTable = new JTable(channelTableModel);
        channelTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        channelTable.getTableHeader().setReorderingAllowed(false);
        channelTable.setEnabled(false);
        channelTable.setFocusable(false);

        addGroupButton = new JButton("Add");
        addGroupButton.setEnabled(false);
        addGroupButton.addActionListener(e -> {
            try {
                // Fetches the groups from the platform client on every click, so the picker
                // matches the server at that moment. A null result quietly does nothing.
                List<ChannelGroup> all = PlatformUI.SOLVELIX_FRAME.solvelixClient.getAllChannelGroups();
                if (all == null) return;
                // The name cache is rebuilt from this fresh list without the Default Group ID.
                // After that, getGroupName for that ID returns the ID itself.
                groupNameCache = new HashMap<>();
                for (ChannelGroup g : all) {
                    if (!"Default Group".equals(g.getId())) {
                        groupNameCache.put(g.getId(), g.getName() != null ? g.getName() : g.getId());
                    }
                }
                Set<String> existing = new HashSet<>();
                for (int i = 0; i < groupTableModel.getRowCount(); i++) {
                    existing.add((String) groupTableModel.getValueAt(i, 1));
                }
                // LinkedHashMap keeps the server's order, which becomes the order in the picker
                // list.
                Map<String, String> available = new LinkedHashMap<>();
                for (ChannelGroup g : all) {
                    // Exclude Default Group and already-added groups
                    if ("Default Group".equals(g.getId()) || existing.contains(g.getId())) continue;
                    available.put(g.getId(), g.getName() != null ? g.getName() : g.getId());
                }
                // Only the IDs the user picked come back, so Cancel or an empty selection adds no
                // rows.
                List<String> selected = showPickerDialog("Select Channel Groups", available);
                for (String id : selected) {
                    groupTableModel.addRow(new Object[] { available.get(id), id });
                }
            } catch (ClientException ex) {
                JOptionPane.showMessageDialog(this, "Failed to load channel groups: " + ex.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            }
        });

        removeGroupButton = new JButton("Remove");
        removeGroupButton.setEnabled(false);
        removeGroupButton.addActionListener(e -> {
            int row = groupTable.getSelectedRow();
            // Single selection means at most one row goes per click, and nothing happens when no
            // row is selected.
            if (row != -1) groupTableModel.removeRow(groupTable.convertRowIndexToModel(row));
        });

        addChannelButton = new JButton("Add");
        addChannelButton.setEnabled(false);
        addChannelButton.addActionListener(e -> {
            try {
                // Collect IDs already in the table so the picker leaves them out
                Set<String> existing = new HashSet<>();
                for (int i = 0; i < channelTableModel.getRowCount(); i++) {
                    existing.add((String) channelTableModel.getValueAt(i, 1));
                }
                // Client failures inside the picker surface here as ClientException. New rows take
                // their names from getChannelName, whose cache the picker has just refilled.
                List<String> selected = showChannelTreePickerDialog(existing);
                for (String id : selected) {
                    channelTableModel.addRow(new Object[] { getChannelName(id), id });
                }
            } catch (ClientException ex) {
                JOptionPane.showMessageDialog(this, "Failed to load channels: " + ex.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            }
        });

        removeChannelButton = new JButton("Remove");
        removeChannelButton.setEnabled(false);
        removeChannelButton.addActionListener(e -> {
            int row = channelTable.getSelectedRow();
            if (row != -1) channelTableModel.removeRow(channelTable.convertRowIndexToModel(row));
        });

        // The radios only switch editing on or off and keep the table rows. Switching back to
        // Selected only before saving shows the same rows again. Saving with All channels clears
        // the scope.
        allChannelsRadio.addActionListener(e -> setScopeEnabled(false));
        selectedOnlyRadio.addActionListener(e -> setScopeEnabled(true));

        channelScopePanel = new JPanel();
        channelScopePanel.setBackground(UIConstants.BACKGROUND_COLOR);
        channelScopePanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.GRAY),
            "Channel Scope",
            TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION,
            new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12)
        ));
        channelScopePanel.setLayout(new MigLayout("insets 5, fill, wrap 1", "[grow]", "[][][][grow][][grow][]"));
        channelScopePanel.add(allChannelsRadio, "");
        channelScopePanel.add(selectedOnlyRadio, "gapy 2");
        channelScopePanel.add(new JLabel("Groups:"), "gapy 8");
        channelScopePanel.add(new JScrollPane(groupTable), "growx, growy, hmin 60");
        JPanel groupButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        groupButtonPanel.setBackground(UIConstants.BACKGROUND_COLOR);
        groupButtonPanel.add(addGroupButton);
        groupButtonPanel.add(removeGroupButton);
        channelScopePanel.add(groupButtonPanel, "growx");
        channelScopePanel.add(new JLabel("Additional channels:"), "gapy 8");
        channelScopePanel.add(new JScrollPane(channelTable), "growx, growy, hmin 60");
        JPanel channelButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        channelButtonPanel.setBackground(UIConstants.BACKGROUND_COLOR);
        channelButtonPanel.add(addChannelButton);
        channelButtonPanel.add(removeChannelButton);
        channelScopePanel.add(channelButtonPanel, "growx");

        roleDescriptionArea = new JTextArea(5, 20);
        roleDescriptionArea.setLineWrap(true);
        roleDescriptionArea.setWrapStyleWord(true);
        roleDescriptionArea.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        newButton = new JButton("New");
        saveButton = new JButton("Save");
        newButton.addActionListener(e -> handleNewRole());
        saveButton.addActionListener(e -> handleSaveRole());
        // Starts disabled. The selection listener and the right-click handler turn these on once a
        // role is selected.
        updateButtonStates(false);

        rolesList.addListSelectionListener(e -> {
            // Skips the in-between events of a drag, so details load once for the final selection.
            if (!e.getValueIsAdjusting()) {
                Role selectedRole = rolesList.getSelectedValue();
                updateRoleDetails(selectedRole);
                updateButtonStates(selectedRole != null);
            }
        });
        rolesList.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Right-click selects the row under the pointer before showing the menu, so the
                // menu acts on the clicked role. locationToIndex returns the nearest row and gives
                // -1 only for an empty list. A click below the last row therefore selects the last
                // role.
                if (SwingUtilities.isRightMouseButton(e)) {
                    int index = rolesList.locationToIndex(e.getPoint());
                    if (index != -1) {
                        rolesList.setSelectedIndex(index);
                        showContextMenu(e);
                        updateButtonStates(true);
                    }
                }
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                // The same handling runs on release, so the menu is shown at press and again at
                // release.
                if (SwingUtilities.isRightMouseButton(e)) {
                    int index = rolesList.locationToIndex(e.getPoint());
                    if (index != -1) {
                        rolesList.setSelectedIndex(index);
                        showContextMenu(e);
                        updateButtonStates(true);
                    }
                }
            }
        });

        // Fills the list and loads the first role. This only touches models and widget values, so
        // it can run before initLayout places anything.
        refreshData(true);
    }

    private void initLayout() {
        // Two columns: the 150px role list and the growing detail panel.
        setLayout(new MigLayout("insets 12, novisualpadding, hidemode 3, fill", "[150px][grow]", "[grow]"));
        add(rolesScrollPane, "cell 0 0, growy");

        // Four rows: bulk permission buttons, the split pane (the only row that grows), the
        // description, and the New/Save buttons. There is no gap between the last three rows.
        roleDetailsPanel.setLayout(new MigLayout("insets 5, fill, wrap 1",
            "[grow]",
            "[top][grow, top]0[top]0[top]"
        ));

        JPanel permissionActionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        permissionActionPanel.setBackground(UIConstants.BACKGROUND_COLOR);
        permissionActionPanel.add(setNoPermissionButton);
        permissionActionPanel.add(setViewButton);
        permissionActionPanel.add(setEditorButton);
        roleDetailsPanel.add(permissionActionPanel, "growx, gapbottom 2");

        topSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, permissionsScrollPane, channelScopePanel);
        // A weight of 0.5 splits extra width evenly between the permission list and the channel
        // scope panel.
        topSplitPane.setResizeWeight(0.5);
        topSplitPane.setBorder(null);
        topSplitPane.setDividerSize(5);
        roleDetailsPanel.add(topSplitPane, "growx, growy, hmin 60");

        JPanel notePanel = new JPanel(new BorderLayout());
        notePanel.setBackground(UIConstants.BACKGROUND_COLOR);
        notePanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.GRAY),
            "Description",
            TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION,
            new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12)
        ));
        notePanel.add(new JScrollPane(roleDescriptionArea), BorderLayout.CENTER);
        roleDetailsPanel.add(notePanel, "growx, hmin 80");

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBackground(UIConstants.BACKGROUND_COLOR);
        buttonPanel.add(newButton);
        buttonPanel.add(saveButton);
        roleDetailsPanel.add(buttonPanel, "growx");

        add(roleDetailsPanel, "cell 1 0, grow");
    }

    /**
     * Covers the bulk permission buttons and Save. New stays enabled because it needs no
     * selection.
     */
    private void updateButtonStates(boolean enabled) {
        setNoPermissionButton.setEnabled(enabled);
        setViewButton.setEnabled(enabled);
        setEditorButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    /**
     * Switches every scope table and button together and leaves the table rows as they are.
     */
    private void setScopeEnabled(boolean enabled) {
        groupTable.setEnabled(enabled);
        groupTable.setFocusable(enabled);
        channelTable.setEnabled(enabled);
        channelTable.setFocusable(enabled);
        addGroupButton.setEnabled(enabled);
        removeGroupButton.setEnabled(enabled);
        addChannelButton.setEnabled(enabled);
        removeChannelButton.setEnabled(enabled);
    }

    private void showContextMenu(MouseEvent e) {
        contextMenu.show(rolesList, e.getX(), e.getY());
    }

    /**
     * Loads every channel group on the first call only. A failed or null fetch leaves an empty but
     * non-null cache, so no later call fetches again and every lookup returns the ID as its own
     * name. An unknown ID also comes back unchanged.
     */
    private String getGroupName(String id) {
        if (groupNameCache == null) {
            groupNameCache = new HashMap<>();
            try {
                List<ChannelGroup> all = PlatformUI.SOLVELIX_FRAME.solvelixClient.getAllChannelGroups();
                if (all != null) {
                    for (ChannelGroup g : all) {
                        groupNameCache.put(g.getId(), g.getName() != null ? g.getName() : g.getId());
                    }
                }
            } catch (ClientException ignored) {
            }
        }
        return groupNameCache.getOrDefault(id, id);
    }

    /**
     * Asks getChannels(null) for the full channel list and follows the same load-once and fallback
     * rules as getGroupName.
     */
    private String getChannelName(String id) {
        if (channelNameCache == null) {
            channelNameCache = new HashMap<>();
            try {
                List<Channel> all = PlatformUI.SOLVELIX_FRAME.solvelixClient.getChannels(null);
                if (all != null) {
                    for (Channel ch : all) {
                        channelNameCache.put(ch.getId(), ch.getName() != null ? ch.getName() : ch.getId());
                    }
                }
            } catch (ClientException ignored) {
            }
        }
        return channelNameCache.getOrDefault(id, id);
    }

    /**
     * ids keeps the map's key order, so list index i maps back to ids.get(i). Example: for {g1=A,
     * g2=B, g3=C}, selecting A and C gives indices [0,2], which return [g1, g3]. An empty map
     * shows an info message and returns an empty list without opening the dialog.
     */
    private List<String> showPickerDialog(String title, Map<String, String> idToName) {
        if (idToName.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No items available to add.",
                "Info", JOptionPane.INFORMATION_MESSAGE);
            return Collections.emptyList();
        }
        List<String> ids = new ArrayList<>(idToName.keySet());
        DefaultListModel<String> model = new DefaultListModel<>();
        for (String id : ids) {
            model.addElement(idToName.get(id));
        }
        JList<String> list = new JList<>(model);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setPreferredSize(new Dimension(300, 200));
        int result = JOptionPane.showConfirmDialog(this, scrollPane, title,
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result != JOptionPane.OK_OPTION) return Collections.emptyList();
        List<String> selected = new ArrayList<>();
        for (int i : list.getSelectedIndices()) {
            selected.add(ids.get(i));
        }
        return selected;
    }

    // -------------------------------------------------------------------------
    // Channel tree picker — groups as parents, channels as children, checkboxes.
    // Channels that already appear in the table are left out.
    // -------------------------------------------------------------------------

    private static class ChannelPickerNode {
        /**
         * Payload of one tree row. id is a group ID, a channel ID, or Default Group for the node
         * of ungrouped channels. checked is flipped by the tree's mouse handler and read back when
         * OK is pressed.
         */
        final String id;
        final String name;
        final boolean isGroup;
        boolean checked;

        ChannelPickerNode(String id, String name, boolean isGroup) {
            this.id = id;
            this.name = name;
            this.isGroup = isGroup;
            this.checked = false;
        }
    }

    /**
     * One checkbox instance paints every row, so each call sets text, check state and font again.
     * Group rows are bold and channel rows plain. The hidden root holds a plain string and keeps
     * whatever the previous row set.
     */
    private static class CheckBoxTreeCellRenderer extends JCheckBox implements TreeCellRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            if (value instanceof DefaultMutableTreeNode) {
                Object userObj = ((DefaultMutableTreeNode) value).getUserObject();
                if (userObj instanceof ChannelPickerNode) {
                    ChannelPickerNode data = (ChannelPickerNode) userObj;
                    setText(data.name);
                    setSelected(data.checked);
                    setFont(data.isGroup ? getFont().deriveFont(Font.BOLD) : getFont().deriveFont(Font.PLAIN));
                }
            }
            // Not opaque, so the tree's own background shows behind each row.
            setOpaque(false);
            return this;
        }
    }

    /**
     * Fetches both full lists before showing anything. If either is null the picker returns
     * nothing without a message. A ClientException from either call goes to the caller.
     */
    private List<String> showChannelTreePickerDialog(Set<String> existing) throws ClientException {
        List<ChannelGroup> allGroups = PlatformUI.SOLVELIX_FRAME.solvelixClient.getAllChannelGroups();
        List<Channel> allChannels = PlatformUI.SOLVELIX_FRAME.solvelixClient.getChannels(null);
        if (allGroups == null || allChannels == null) return Collections.emptyList();

        // Build full channel lookup and name cache
        channelNameCache = new HashMap<>();
        // Used to drop group members that are missing from the full channel list.
        Map<String, Channel> channelById = new HashMap<>();
        for (Channel ch : allChannels) {
            if (ch.getId() == null) continue;
            channelById.put(ch.getId(), ch);
            channelNameCache.put(ch.getId(), ch.getName() != null ? ch.getName() : ch.getId());
        }

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Channels");
        boolean anyAvailable = false;

        // Records every channel ID named by any group, including IDs already in the table, so that
        // no grouped channel falls through to the Default Group node below.
        Set<String> groupedChannelIds = new HashSet<>();

        for (ChannelGroup group : allGroups) {
            List<Channel> stubs = group.getChannels();
            // A group with no members gets no node.
            if (stubs == null || stubs.isEmpty()) continue;

            String groupName = group.getName() != null ? group.getName() : group.getId();
            // Created only when the first offerable channel turns up, so a group whose channels
            // are all already in the table or unknown does not appear. A channel listed in several
            // groups gets a node under each of them.
            DefaultMutableTreeNode groupNode = null;

            for (Channel stub : stubs) {
                String channelId = stub.getId();
                if (channelId == null) continue;
                groupedChannelIds.add(channelId);
                if (existing.contains(channelId)) continue;

                Channel channel = channelById.get(channelId);
                if (channel == null) continue;

                if (groupNode == null) {
                    groupNode = new DefaultMutableTreeNode(new ChannelPickerNode(group.getId(), groupName, true));
                    root.add(groupNode);
                }
                String channelName = channel.getName() != null ? channel.getName() : channel.getId();
                groupNode.add(new DefaultMutableTreeNode(new ChannelPickerNode(channelId, channelName, false)));
                anyAvailable = true;
            }
        }

        // Channels that belong to no group are offered under a Default Group node
        DefaultMutableTreeNode defaultGroupNode = null;
        for (Channel ch : allChannels) {
            // Example: channels c1, c2 and c3, where group G lists only c1. c1 goes under G, and
            // c2 and c3 go under Default Group unless they are already in the table.
            if (ch.getId() == null || groupedChannelIds.contains(ch.getId())) continue;
            if (existing.contains(ch.getId())) continue;
            if (defaultGroupNode == null) {
                defaultGroupNode = new DefaultMutableTreeNode(new ChannelPickerNode("Default Group", "Default Group", true));
                root.add(defaultGroupNode);
            }
            String channelName = ch.getName() != null ? ch.getName() : ch.getId();
            defaultGroupNode.add(new DefaultMutableTreeNode(new ChannelPickerNode(ch.getId(), channelName, false)));
            anyAvailable = true;
        }

        // anyAvailable turns true as soon as any channel node is added. Otherwise an info message
        // is shown and nothing is returned.
        if (!anyAvailable) {
            JOptionPane.showMessageDialog(this, "No channels available to add.",
                "Info", JOptionPane.INFORMATION_MESSAGE);
            return Collections.emptyList();
        }

        JTree tree = new JTree(root);
        tree.setRootVisible(false);
        tree.setCellRenderer(new CheckBoxTreeCellRenderer());
        // getRowCount grows as each group expands, so one pass reaches every group row. Channels
        // are leaves, so nothing deeper needs expanding.
        for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);

        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click anywhere on a row toggles it, not only a click on the box itself. Clicks
                // outside any row give -1 and are ignored.
                int row = tree.getRowForLocation(e.getX(), e.getY());
                if (row < 0) return;
                TreePath path = tree.getPathForRow(row);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (!(node.getUserObject() instanceof ChannelPickerNode)) return;

                ChannelPickerNode data = (ChannelPickerNode) node.getUserObject();
                data.checked = !data.checked;

                // Checking or unchecking a group gives every one of its channels the group's new
                // state.
                if (data.isGroup) {
                    java.util.Enumeration<?> children = node.children();
                    while (children.hasMoreElements()) {
                        DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
                        if (child.getUserObject() instanceof ChannelPickerNode) {
                            ((ChannelPickerNode) child.getUserObject()).checked = data.checked;
                        }
                    }
                } else {
                    // Toggling a channel recomputes its group, which is checked only when every
                    // sibling is. Example: in a group of three with two checked, checking the
                    // third marks the group, and unchecking any one clears it again.
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
                    if (parent != null && parent.getUserObject() instanceof ChannelPickerNode) {
                        boolean allChecked = true;
                        java.util.Enumeration<?> siblings = parent.children();
                        while (siblings.hasMoreElements()) {
                            DefaultMutableTreeNode sibling = (DefaultMutableTreeNode) siblings.nextElement();
                            if (sibling.getUserObject() instanceof ChannelPickerNode
                                    && !((ChannelPickerNode) sibling.getUserObject()).checked) {
                                allChecked = false;
                                break;
                            }
                        }
                        ((ChannelPickerNode) parent.getUserObject()).checked = allChecked;
                    }
                }
                // Only the node payloads changed, not the tree structure, so a repaint is enough
                // to show the new boxes.
                tree.repaint();
            }
        });

        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setPreferredSize(new Dimension(350, 300));

        int result = JOptionPane.showConfirmDialog(this, scrollPane,
            "Select Additional Channels", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result != JOptionPane.OK_OPTION) return Collections.emptyList();

        // Reads only the channel nodes under each group, so a group's own checked flag is never
        // returned, and IDs come out in tree order. The casts hold because root only gets group
        // nodes and group nodes only get channel nodes.
        List<String> selectedIds = new ArrayList<>();
        java.util.Enumeration<?> groups = root.children();
        while (groups.hasMoreElements()) {
            DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode) groups.nextElement();
            java.util.Enumeration<?> channels = groupNode.children();
            while (channels.hasMoreElements()) {
                DefaultMutableTreeNode channelNode = (DefaultMutableTreeNode) channels.nextElement();
                ChannelPickerNode channelData = (ChannelPickerNode) channelNode.getUserObject();
                if (channelData.checked) selectedIds.add(channelData.id);
            }
        }
        return selectedIds;
    }

    // -------------------------------------------------------------------------
    // Context menu actions
    // -------------------------------------------------------------------------

    private void handleEditName() {
        // Prompts until the name is non-blank and unique, or until the user cancels. Blank input
        // asks again. Uniqueness ignores case and skips the role being renamed, so changing only
        // the case of its own name is allowed.
        int selectedIndex = rolesList.getSelectedIndex();
        if (selectedIndex != -1) {
            Role role = rolesListModel.get(selectedIndex);
            String newName = role.getName();
            boolean isUnique = false;
            while (!isUnique) {
                newName = JOptionPane.showInputDialog(this, "Edit Role Name:", newName);
                if (newName == null) return;
                if (newName.trim().isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Role name cannot be empty", "Error", JOptionPane.ERROR_MESSAGE);
                    continue;
                }
                newName = newName.trim();
                isUnique = true;
                for (Role existingRole : settings.getRoles()) {
                    if (!existingRole.equals(role) && existingRole.getName().equalsIgnoreCase(newName)) {
                        JOptionPane.showMessageDialog(this, "Role name '" + newName + "' already exists", "Error", JOptionPane.ERROR_MESSAGE);
                        isUnique = false;
                        break;
                    }
                }
            }
            // The name is set on the shared Role at once. The list keeps its old position for this
            // role until the next refreshData sorts it.
            role.setName(newName);
            rolesListModel.setElementAt(role, selectedIndex);
            rolesList.repaint();
            // Also commits the current detail widgets through handleSaveRole, with its success
            // message. If the Selected only check there fails, the new name stays set but that
            // path does not enable the frame's save.
            handleSaveRole();
        }
    }

    /**
     * With null, resets the widgets to a blank state: empty description, every box on View, All
     * channels, and empty, disabled tables.
     */
    private void updateRoleDetails(Role role) {
        if (role == null) {
            roleDescriptionArea.setText("");
            permissionComboBoxes.values().forEach(cb -> cb.setSelectedItem("View"));
            allChannelsRadio.setSelected(true);
            groupTableModel.setRowCount(0);
            channelTableModel.setRowCount(0);
            setScopeEnabled(false);
            return;
        }
        roleDescriptionArea.setText(role.getDescription());
        // A stored value that is not one of a box's entries leaves the box on its previous choice,
        // which is how a non-editable JComboBox treats an unknown item.
        permissionComboBoxes.forEach((group, cb) -> cb.setSelectedItem(role.getPermission(group)));

        ChannelScope scope = role.getChannelScope();
        // A null scope and a scope of type ALL both show as All channels. Any other type shows as
        // Selected only.
        if (scope != null && scope.getType() != ScopeType.ALL) {
            selectedOnlyRadio.setSelected(true);
            setScopeEnabled(true);

            groupTableModel.setRowCount(0);
            // Sorting the IDs makes the table order independent of the set's order. Names come
            // from the caches, which can trigger a client fetch on first use.
            List<String> sortedGroups = new ArrayList<>(scope.getGroupIds());
            Collections.sort(sortedGroups);
            for (String id : sortedGroups) {
                groupTableModel.addRow(new Object[] { getGroupName(id), id });
            }
            channelTableModel.setRowCount(0);
            List<String> sortedChannels = new ArrayList<>(scope.getChannelIds());
            Collections.sort(sortedChannels);
            for (String id : sortedChannels) {
                channelTableModel.addRow(new Object[] { getChannelName(id), id });
            }
        } else {
            allChannelsRadio.setSelected(true);
            groupTableModel.setRowCount(0);
            channelTableModel.setRowCount(0);
            setScopeEnabled(false);
        }
    }

    /**
     * Asks for a unique name: blank input asks again, Cancel stops, and the comparison ignores
     * case. It then creates a Role with View for every top-level group except Settings and for
     * every Settings child, adds it to settings and selects it.
     */
    private void handleNewRole() {
        String roleName = "New Role";
        boolean isUnique = false;
        while (!isUnique) {
            roleName = JOptionPane.showInputDialog(this, "Enter Role Name:", roleName);
            if (roleName == null) return;
            if (roleName.trim().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Role name cannot be empty", "Error", JOptionPane.ERROR_MESSAGE);
                continue;
            }
            roleName = roleName.trim();
            isUnique = true;
            for (Role existingRole : settings.getRoles()) {
                if (existingRole.getName().equalsIgnoreCase(roleName)) {
                    JOptionPane.showMessageDialog(this, "Role name '" + roleName + "' already exists", "Error", JOptionPane.ERROR_MESSAGE);
                    isUnique = false;
                    break;
                }
            }
        }
        Role newRole = new Role(roleName);
        // Stops with a message if the role list already holds a role equal to the new one.
        if (settings.getRoles().contains(newRole)) {
            JOptionPane.showMessageDialog(this, "Role with this UUID already exists", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        for (String group : PermissionConstants.PERMISSION_GROUPS) {
            if (!group.equals("Settings")) newRole.setPermission(group, "View");
        }
        for (String childGroup : settingsChildGroups) {
            newRole.setPermission("Settings." + childGroup, "View");
        }
        settings.getRoles().add(newRole);
        // refreshData(false) rebuilds the sorted list without selecting the first row, so the new
        // role can then be selected at its sorted place.
        refreshData(false);
        rolesList.setSelectedValue(newRole, true);
        updateRoleDetails(newRole);
        // Enables the frame's save action. Until then the role exists only in the settings object.
        PlatformUI.SOLVELIX_FRAME.setSaveEnabled(true);
    }

    private void handleDuplicateRole() {
        // Unlike New and Edit Name, blank input cancels here instead of asking again. The copy
        // takes its values from the Role object, so unsaved widget edits on the original are not
        // carried over.
        int selectedIndex = rolesList.getSelectedIndex();
        if (selectedIndex != -1) {
            Role originalRole = rolesListModel.get(selectedIndex);
            String newName = "Copy of " + originalRole.getName();
            boolean isUnique = false;
            while (!isUnique) {
                newName = JOptionPane.showInputDialog(this, "Enter New Role Name:", newName);
                if (newName == null || newName.trim().isEmpty()) return;
                newName = newName.trim();
                isUnique = true;
                for (Role existingRole : settings.getRoles()) {
                    if (existingRole.getName().equalsIgnoreCase(newName)) {
                        JOptionPane.showMessageDialog(this, "Role name '" + newName + "' already exists (case-insensitive)", "Error", JOptionPane.ERROR_MESSAGE);
                        isUnique = false;
                        break;
                    }
                }
            }
            Role duplicateRole = new Role(newName);
            duplicateRole.setDescription(originalRole.getDescription());
            // Copies every entry of the original's permission map, not only the keys that have a
            // box on screen.
            originalRole.getPermissions().forEach(duplicateRole::setPermission);
            ChannelScope original = originalRole.getChannelScope();
            if (original != null) {
                // A new ChannelScope is built from the original's type and ID sets. When the
                // original has no scope, the copy also has none and shows as All channels.
                duplicateRole.setChannelScope(new ChannelScope(original.getType(), original.getGroupIds(), original.getChannelIds()));
            }
            if (settings.getRoles().contains(duplicateRole)) {
                JOptionPane.showMessageDialog(this, "Role with this UUID already exists", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            settings.getRoles().add(duplicateRole);
            refreshData(false);
            rolesList.setSelectedValue(duplicateRole, true);
            updateRoleDetails(duplicateRole);
            PlatformUI.SOLVELIX_FRAME.setSaveEnabled(true);
        }
    }

    private void handleSaveRole() {
        // Copies the detail widgets into the selected role in three steps: description,
        // permissions, then scope.
        Role selectedRole = rolesList.getSelectedValue();
        if (selectedRole == null) {
            JOptionPane.showMessageDialog(this, "Please select a role to save", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        selectedRole.setDescription(roleDescriptionArea.getText().trim());
        // Every box writes its current item, so after saving the role has an entry for each key in
        // permissionComboBoxes, even if it had none before.
        permissionComboBoxes.forEach((group, cb) -> selectedRole.setPermission(group, (String) cb.getSelectedItem()));

        // All channels is stored as a null scope, not as a scope of type ALL.
        if (allChannelsRadio.isSelected()) {
            selectedRole.setChannelScope(null);
        } else {
            // Collecting into sets drops any ID that appears twice in a table.
            Set<String> groupIds = new HashSet<>();
            for (int i = 0; i < groupTableModel.getRowCount(); i++) {
                groupIds.add((String) groupTableModel.getValueAt(i, 1));
            }
            Set<String> channelIds = new HashSet<>();
            for (int i = 0; i < channelTableModel.getRowCount(); i++) {
                channelIds.add((String) channelTableModel.getValueAt(i, 1));
            }
            // The check runs after the description and permissions are written, so a rejected save
            // still keeps those two changes on the role.
            if (groupIds.isEmpty() && channelIds.isEmpty()) {
                JOptionPane.showMessageDialog(this,
                    "\"Selected only\" requires at least one Group ID or Channel ID.",
                    "Validation Error", JOptionPane.WARNING_MESSAGE);
                return;
            }
            selectedRole.setChannelScope(new ChannelScope(ScopeType.SELECTED, groupIds, channelIds));
        }

        // Only the in-memory role has changed at this point. setSaveEnabled turns on the frame's
        // save action.
        JOptionPane.showMessageDialog(this, "Role saved successfully", "Success", JOptionPane.INFORMATION_MESSAGE);
        PlatformUI.SOLVELIX_FRAME.setSaveEnabled(true);
    }

    private void handleDeleteRole() {
        int selectedIndex = rolesList.getSelectedIndex();
        if (selectedIndex != -1) {
            Role roleToDelete = rolesListModel.get(selectedIndex);
            int confirm = JOptionPane.showConfirmDialog(
                this,
                "Are you sure you want to delete role: " + roleToDelete.getName() + "?",
                "Confirm Delete",
                JOptionPane.YES_NO_OPTION
            );
            if (confirm == JOptionPane.YES_OPTION) {
                // The row above becomes selected, or row 0 when the first row goes. Example: with
                // [A,B,C], deleting C at index 2 selects index 1 (B), and deleting A selects index
                // 0, which is now B.
                int newSelectionIndex = selectedIndex > 0 ? selectedIndex - 1 : 0;
                UUID roleIdToDelete = roleToDelete.getId();
                String roleIdStr = roleIdToDelete.toString();
                // Removes by UUID rather than by index, because settings.getRoles() and the sorted
                // list model are in different orders.
                settings.getRoles().removeIf(r -> roleIdToDelete.equals(r.getId()));
                // Users assigned to the deleted role are left with no role. User role IDs are
                // strings, so the comparison uses the UUID's string form.
                for (UserView user : settings.getUsers()) {
                    if (roleIdStr.equals(user.getRoleId())) {
                        user.setRoleId(null);
                    }
                }
                rolesListModel.remove(selectedIndex);
                if (!rolesListModel.isEmpty()) {
                    if (newSelectionIndex >= rolesListModel.size()) {
                        newSelectionIndex = rolesListModel.size() - 1;
                    }
                    rolesList.setSelectedIndex(newSelectionIndex);
                } else {
                    // Once the last role is gone, the details go back to the blank state.
                    updateRoleDetails(null);
                }
                PlatformUI.SOLVELIX_FRAME.setSaveEnabled(true);
            }
        }
    }

    private void setAllPermissions(String level) {
        // Does nothing without a selected role and only moves the boxes. Save writes them to the
        // role.
        Role selectedRole = rolesList.getSelectedValue();
        if (selectedRole != null) {
            permissionComboBoxes.forEach((group, cb) -> {
                // The Dashboard and Lookup Manager boxes have no "No Permission" entry, so that
                // level maps to View for them.
                if ((group.equals("Dashboard") || group.equals("Lookup Manager")) && level.equals("No Permission")) {
                    cb.setSelectedItem("View");
                } else {
                    cb.setSelectedItem(level);
                }
            });
        }
    }

    /**
     * Rebuilds the list from settings.getRoles(), sorted by name in String's case-sensitive order,
     * so "Zeta" comes before "alpha". With updateSelection, the first role is selected and loaded.
     * An empty list clears the details. Otherwise the caller picks the selection.
     */
    public void refreshData(boolean updateSelection) {
        rolesListModel.clear();
        List<Role> sortedRoles = new ArrayList<>(settings.getRoles());
        Collections.sort(sortedRoles, Comparator.comparing(Role::getName));
        for (Role role : sortedRoles) {
            rolesListModel.addElement(role);
        }
        if (updateSelection && !rolesListModel.isEmpty()) {
            rolesList.setSelectedIndex(0);
            updateRoleDetails(rolesListModel.getElementAt(0));
        } else if (rolesListModel.isEmpty()) {
            updateRoleDetails(null);
        }
    }

    /**
     * Appends names to the Settings child list, rebuilds the permission boxes and reloads the
     * first role into them. Null or empty input does nothing. A name given twice shows two rows,
     * but the map keeps only the later box under the shared key.
     */
    public void addSettingsChildGroups(List<String> additionalGroups) {
        if (additionalGroups == null || additionalGroups.isEmpty()) return;
        settingsChildGroups.addAll(additionalGroups);
        rebuildPermissionsPanel();
        refreshData(true);
    }

    /**
     * Mirrors the permission section of initComponents. Clearing permissionComboBoxes drops the
     * old boxes and their values, so the shown role has to be loaded again, which
     * addSettingsChildGroups does through refreshData.
     */
    private void rebuildPermissionsPanel() {
        permissionsPanel.removeAll();
        permissionComboBoxes.clear();
        permissionsPanel.setLayout(new MigLayout("insets 5, wrap 2", "[200px][150px]", ""));
        for (String group : PermissionConstants.PERMISSION_GROUPS) {
            if (!group.equals("Settings")) {
                JLabel groupLabel = new JLabel(group);
                groupLabel.setFont(groupLabel.getFont().deriveFont(java.awt.Font.BOLD));
                permissionsPanel.add(groupLabel, "gapy 5");
                JComboBox<String> comboBox;
                if (group.equals("Dashboard")) {
                    comboBox = new JComboBox<>(DASHBOARD_PERMISSION_LEVELS);
                } else if (group.equals("Lookup Manager")) {
                    comboBox = new JComboBox<>(LOOKUP_MANAGER_PERMISSION_LEVELS);
                } else {
                    comboBox = new JComboBox<>(PermissionConstants.PERMISSION_LEVELS);
                }
                permissionComboBoxes.put(group, comboBox);
                permissionsPanel.add(comboBox, "wmin 150");
            } else {
                JLabel groupLabel = new JLabel(group);
                groupLabel.setFont(groupLabel.getFont().deriveFont(java.awt.Font.BOLD));
                permissionsPanel.add(groupLabel, "gapy 5");
                permissionsPanel.add(new JLabel(""), "wmin 150");
                for (String childGroup : settingsChildGroups) {
                    JLabel childLabel = new JLabel(childGroup);
                    permissionsPanel.add(childLabel, "gapleft 20, gapy 2");
                    JComboBox<String> childComboBox = new JComboBox<>(PermissionConstants.PERMISSION_LEVELS);
                    String childKey = "Settings." + childGroup;
                    permissionComboBoxes.put(childKey, childComboBox);
                    permissionsPanel.add(childComboBox, "wmin 150");
                }
            }
        }
        // revalidate lays out the new rows, and repaint clears what the removed rows left on
        // screen.
        permissionsPanel.revalidate();
        permissionsPanel.repaint();
    }
}
