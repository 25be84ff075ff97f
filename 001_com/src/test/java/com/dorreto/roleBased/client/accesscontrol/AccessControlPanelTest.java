/*
 * Drives the Access Control settings tab through Swing against a server seeded by serve, then
 * checks the results through RbacService and UserController. Each test calls open, which logs a
 * frame in as admin, adds the panel as a settings tab, shows it and looks up its RolePanel and
 * accession table. Changes are made with buttons, table edits and dialogs that answer fills in.
 * They are sent with doSave and read back both from the server and from the panel after doRefresh.
 * idle(frame) follows each server round trip before anything is checked, and the AfterEach
 * disposes every window so the next test starts with none open.
 */
package com.dorreto.roleBased.client.accesscontrol;

import static com.dorreto.roleBased.client.Host.*;
import static com.dorreto.test.Swing.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorreto.roleBased.server.service.RbacService;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.roleBased.shared.model.ScopeType;
import com.dorreto.roleBased.shared.model.UserAssignment;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.client.ui.LoadedExtensions;
import com.solvelix.connect.server.controllers.UserController;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Access Control tab built directly (its plug-in shows the licence-help panel here). */
class AccessControlPanelTest {
    /**
     * Set only by open, on the event thread, so they stay null in a test until open has run.
     */
    private Frame frame;
    private AccessControlPanel panel;
    private RolePanel roles;
    private JTable users;

    /** Closes the window and any dialog a failed step left open. */
    @AfterEach
    void close() throws Exception {
        // Every window is disposed, not just frame, so a modal dialog left waiting by a failed
        // assertion cannot block the next test.
        edt(() -> List.of(Window.getWindows()).forEach(Window::dispose));
    }

    /** The window with the panel as its settings tab, which refreshes it from the server. */
    private void open() throws Exception {
        frame = frame("admin");
        // The panel is built and searched on the event thread, and roles and users are assigned
        // inside the lambda so later steps see them once edt returns.
        edt(() -> {
            panel = new AccessControlPanel("Access Control", new AccessControlPlugin("Role-Based Access Control"));
            frame.addSettingsTab(panel);
            frame.setVisible(true);
            // The predicate accepts any match, so the first RolePanel and the first AccessionPanel
            // found under the panel are used.
            roles = find(panel, RolePanel.class, p -> true);
            users = find(panel, AccessionPanel.class, p -> true).getAccessionTable();
        });
        idle(frame);
    }

    /**
     * Finds the label whose text is the group name and returns the sibling right after it in the
     * same parent as that group's level box; a label at index 4 gives the component at index 5. It
     * throws if that sibling is missing or is not a JComboBox.
     */
    private JComboBox<?> level(String group) {
        JLabel label = find(roles, JLabel.class, l -> group.equals(l.getText()));
        List<Component> row = List.of(label.getParent().getComponents());
        return (JComboBox<?>) row.get(row.indexOf(label) + 1);
    }

    /**
     * Scans column 1 for the user name "nurse" and gives its view row, or -1 when no row matches.
     */
    private int nurseRow() {
        for (int i = 0; i < users.getRowCount(); i++) {
            if ("nurse".equals(users.getValueAt(i, 1))) return i;
        }
        return -1;
    }

    /**
     * A role named Nurse whose only set permission is Channels at View; most tests serve it as the
     * single stored role.
     */
    private static Role nurseRole() {
        Role role = new Role("Nurse");
        role.setPermission("Channels", "View");
        return role;
    }

    @Test
    void rolesAndUsersAreEditedThenSavedAndRefreshedFromTheServer() throws Exception {
        // Starts with no roles, and the plug-in is registered before open so its "Access Control"
        // tab appears as a permission group in the role panel.
        serve(List.of());
        edt(() -> LoadedExtensions.getInstance().addPlugin(new AccessControlPlugin("Role-Based Access Control")));
        open();
        // The host serves two users, and nurseRow looks for nurse among them.
        assertEquals(2, users.getRowCount());
        assertNotNull(find(roles, JLabel.class, l -> "Access Control".equals(l.getText())), "extension tab as a Settings child");

        // New asks for a name; answer types Nurse into the prompt and presses OK.
        click(roles, "New");
        answer("Nurse", "OK");
        // Setting all to Editor and then lowering only Channels gives a saved role with Channels
        // at View and the extension group at Editor, as checked after the save.
        click(roles, "Set All to Editor");
        edt(() -> level("Channels").setSelectedItem("View"));
        // Selected only enables the scope editors; the first Add opens a group list, and its first
        // entry becomes the group id g1 expected below.
        click(roles, "Selected only");
        click(roles, "Add");
        Window groups = dialog();
        edt(() -> find(groups, JList.class, l -> true).setSelectedIndex(0));
        answer("OK");
        // The second Add button is the channel one; later keeps the test thread free to work the
        // modal dialog that doClick opens.
        later(() -> all(roles, AbstractButton.class, b -> "Add".equals(b.getText())).get(1).doClick());
        Window channels = dialog();
        edt(() -> {
            JTree tree = find(channels, JTree.class, t -> true);
            Rectangle r = tree.getRowBounds(3); // Default Group > Lab Results
            // A single click 5 pixels inside the row's bounds selects the Lab Results channel,
            // which is saved as c2.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false));
        });
        answer("OK");
        click(roles, "Save");
        // The role is saved at once, and its confirmation message is the text of the OK dialog.
        assertEquals("Role saved successfully", answer("OK"));

        edt(() -> {
            // Tab 1 is the users table; column 5 holds the role and column 6 the MFA flag.
            find(panel, JTabbedPane.class, t -> true).setSelectedIndex(1);
            users.editCellAt(nurseRow(), 5);
            JComboBox<?> role = (JComboBox<?>) users.getEditorComponent();
            for (int i = 0; i < role.getItemCount(); i++) {
                if ("Nurse".equals(role.getItemAt(i).toString())) role.setSelectedIndex(i); // commits the edit
            }
            // The MFA box is set through the model directly, with no editor involved.
            users.setValueAt(true, nurseRow(), 6);
            // One doSave sends both the role and the user changes.
            panel.doSave();
        });
        idle(frame);

        // Read from the server, not the panel, so these checks prove what was stored.
        Role saved = RbacService.getInstance().getRoleForUserId(NURSE);
        assertEquals("View", saved.getPermission("Channels"));
        assertEquals("Editor", saved.getPermission("Settings.Access Control"));
        assertEquals(ScopeType.SELECTED, saved.getChannelScope().getType());
        assertEquals(Set.of("g1"), saved.getChannelScope().getGroupIds());
        assertEquals(Set.of("c2"), saved.getChannelScope().getChannelIds());
        assertTrue(RbacService.getInstance().isMfaRequiredForUserId(NURSE));

        // A refresh rebuilds the panel from the server, so the values shown afterwards come from
        // what was saved: the role column holds the role's id as text.
        edt(() -> panel.doRefresh());
        idle(frame);
        edt(() -> {
            assertEquals(saved.getId().toString(), users.getValueAt(nurseRow(), 5));
            assertEquals(true, users.getValueAt(nurseRow(), 6));
            assertEquals("View", level("Channels").getSelectedItem());
            // Some table in the role panel has exactly one row, and its first cell reads Hospital.
            assertNotNull(find(roles, JTable.class, t -> t.getRowCount() == 1 && "Hospital".equals(t.getValueAt(0, 0))));
        });
    }

    @Test
    void setAllToNoPermissionGivesBoxesWithoutItTheirLowestLevel() throws Exception {
        serve(List.of(nurseRole()));
        open();
        // Going to Editor first means the No Permission step has something to lower. Channels
        // drops to No Permission, while Dashboard and Lookup Manager stop at View, their lowest
        // level.
        click(roles, "Set All to Editor");
        click(roles, "Set All to No Permission");
        edt(() -> assertEquals(List.of("No Permission", "View", "View"),
                List.of(level("Channels").getSelectedItem(), level("Dashboard").getSelectedItem(), level("Lookup Manager").getSelectedItem())));
    }

    @Test
    void aFailedRefreshKeepsTheShownRoles() throws Exception {
        serve(List.of(nurseRole()));
        open();
        // The predicate refuses every server call while the resource is open, so the refresh fails
        // and shows an error that answer dismisses.
        try (AutoCloseable refused = allowing(call -> false)) {
            edt(() -> panel.doRefresh());
            answer("OK");
            idle(frame);
        }
        // The one role shown before the failed refresh is still listed.
        edt(() -> assertEquals(1, find(roles, JList.class, l -> true).getModel().getSize()));
    }

    @Test
    void roleNamesMustBeNonEmptyAndUnique() throws Exception {
        serve(List.of(nurseRole()));
        open();
        click(roles, "New");
        // Two spaces count as empty, so the name is trimmed before the check. After each error the
        // prompt comes back.
        answer("  ", "OK");
        assertEquals("Role name cannot be empty", answer("OK"));
        // Lower-case nurse clashes with the stored Nurse, so the uniqueness check ignores case.
        answer("nurse", "OK");
        assertEquals("Role name 'nurse' already exists", answer("OK"));
        // Cancel ends the prompt and no role is added.
        answer("Cancel");
        edt(() -> assertEquals(1, find(roles, JList.class, l -> true).getModel().getSize()));
    }

    @Test
    void selectedOnlyScopeIsRefusedWithoutGroupsOrChannels() throws Exception {
        serve(List.of(nurseRole()));
        open();
        // Selected only with no group or channel ids is refused on Save, and the selected role
        // keeps a null scope.
        click(roles, "Selected only");
        click(roles, "Save");
        assertEquals("\"Selected only\" requires at least one Group ID or Channel ID.", answer("OK"));
        edt(() -> assertNull(((Role) find(roles, JList.class, l -> true).getSelectedValue()).getChannelScope()));
    }

    @Test
    void deletingARoleClearsTheUsersHoldingIt() throws Exception {
        Role nurse = nurseRole();
        // The nurse holds the role without MFA, so deleting the role must clear that assignment.
        serve(List.of(nurse), new UserAssignment(NURSE, nurse.getId().toString(), false));
        open();
        JList<?> list = find(roles, JList.class, l -> true);
        edt(() -> {
            Rectangle r = list.getCellBounds(0, 0);
            // A right-button press with the popup-trigger flag set, 2 pixels inside the first
            // cell, opens the list's context menu.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        // The popup is found as a window that contains a JPopupMenu.
        click(window(Window.class, JPopupMenu.class), "Delete");
        answer("Yes");
        // The deletion reaches the server only with doSave. Afterwards the nurse's assignment
        // remains but its role id is null, and no roles are left.
        edt(() -> panel.doSave());
        idle(frame);
        assertNull(RbacService.getInstance().getSettingsSnapshot().getAssignments().get(NURSE).getRoleId());
        assertTrue(RbacService.getInstance().getSettingsSnapshot().getRoles().isEmpty());
    }

    @Test
    void resetUserMfaTaskClearsTheSelectedUsersSecret() throws Exception {
        serve(List.of());
        // The secret is stored before open, so the reset has one to clear.
        UserController.getInstance().setUserPreference(NURSE, "mfaSecret", "JBMRJ6EKCWZR0FQOGWITP2VPTILP1DCI");
        open();
        edt(() -> {
            find(panel, JTabbedPane.class, t -> true).setSelectedIndex(1);
            users.setRowSelectionInterval(nurseRow(), nurseRow());
        });
        // Reset User MFA is found in the frame's content pane rather than in the panel, and it
        // acts on the selected user row.
        click(frame.getContentPane(), "Reset User MFA");
        answer("Yes");
        assertEquals("MFA secret reset for nurse.", answer("OK"));
        // The reset leaves an empty string rather than removing the preference.
        assertEquals("", UserController.getInstance().getUserPreference(NURSE, "mfaSecret"));
    }
}
