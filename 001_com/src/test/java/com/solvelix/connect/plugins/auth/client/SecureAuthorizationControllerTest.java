/*
 * Each test hands serve the roles and user assignment to use, logs a client in through frame, and
 * then checks either the window, read on the event thread, or a SecureAuthorizationController made
 * and initialized after that login. The last test logs in again with a wrong password and shows
 * that a controller initialized afterwards answers differently from one initialized before.
 */
package com.solvelix.connect.plugins.auth.client;

import static com.dorreto.roleBased.client.Host.*;
import static com.dorreto.test.Swing.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorreto.roleBased.client.license.LicenseHelpPanel;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.roleBased.shared.model.UserAssignment;
import com.solvelix.connect.client.ui.Frame;

import java.util.List;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** The client-side checks as the stand-in window asks them, for the logged-in user's role. */
class SecureAuthorizationControllerTest {

    /**
     * Viewer may view channels and edit server settings, but has No Permission on access control
     * and no entry at all for users or messages.
     */
    private static void nurseIsViewer() {
        Role viewer = new Role("Viewer");
        viewer.setPermission("Channels", "View");
        viewer.setPermission("Settings.Server", "Editor");
        viewer.setPermission("Settings.Access Control", "No Permission");
        serve(List.of(viewer), new UserAssignment(NURSE, viewer.getId().toString(), false));
    }

    @Test
    void theWindowShowsOnlyTheSettingsTabsTheRoleMayView() throws Exception {
        // Both settings panels are offered, but only Server is expected to become a tab, because
        // the role has No Permission on Access Control.
        nurseIsViewer();
        Frame frame = frame("nurse");
        // Adding the tabs and counting them happen in one event-thread call, so the count is read
        // right after both adds return.
        edt(() -> {
            frame.addSettingsTab(new LicenseHelpPanel("Access Control"));
            frame.addSettingsTab(new LicenseHelpPanel("Server"));
            JTabbedPane tabs = find(frame.getContentPane(), JTabbedPane.class, t -> true);
            assertEquals(1, tabs.getTabCount());
            assertEquals("Server", tabs.getTitleAt(0));
            frame.dispose();
        });
    }

    @Test
    void checkTaskAnswersPerGroup() throws Exception {
        nurseIsViewer();
        // The window is only needed for the nurse's login, so it is closed before the controller
        // is built.
        frame("nurse").dispose();
        SecureAuthorizationController auth = new SecureAuthorizationController();
        auth.initialize();
        assertTrue(auth.checkTask("channel", "doRefreshChannels"));
        assertFalse(auth.checkTask("channel", "doDeployChannel"));
        assertTrue(auth.checkTask("view", "doShowChannel"));
        assertFalse(auth.checkTask("view", "doShowUsers"));
        assertTrue(auth.checkTask("view", "doShowSettings"));
        assertTrue(auth.checkTask("channelGroup", "doExportGroup"));
        assertFalse(auth.checkTask("message", "doRemoveMessages"));
    }

    @Test
    void aUserWithoutRoleMayDoEverythingAndAFailedLookupNothing() throws Exception {
        // With no roles served, admin has no role, and the first controller is expected to allow
        // every task it is asked about.
        serve(List.of());
        Frame frame = frame("admin");
        frame.dispose();
        SecureAuthorizationController auth = new SecureAuthorizationController();
        auth.initialize();
        assertTrue(auth.checkTask("user", "doDeleteUser"));
        assertTrue(auth.checkTask("settings_Access Control", "doSave"));

        // A failed login ends the session, so the current user can't be fetched.
        frame.solvelixClient.login("admin", "wrong", null);
        // The controller is built and initialized only after the failed login, and both tasks that
        // were allowed a moment ago must now be refused.
        auth = new SecureAuthorizationController();
        auth.initialize();
        assertFalse(auth.checkTask("user", "doDeleteUser"));
        assertFalse(auth.checkTask("view", "doShowSettings"));
    }
}
