package com.dorreto.roleBased.server.controllers;

import com.dorreto.roleBased.server.plugin.AccessControlServicePlugin;
import com.dorreto.roleBased.server.service.RbacService;
import com.dorreto.roleBased.shared.model.UserAssignment;
import com.eatthepath.otp.TimeBasedOneTimePasswordGenerator;
import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.client.core.api.servlets.UserServletInterface;
import com.solvelix.connect.model.ExtendedLoginStatus;
import com.solvelix.connect.model.LoginStatus;
import com.solvelix.connect.model.User;
import com.solvelix.connect.server.controllers.ExtensionController;
import com.solvelix.connect.server.controllers.UserController;
import org.apache.commons.codec.binary.Base32;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import static com.dorreto.test.Server.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** MFA through the host's login path: password, then the RBAC plug-in's challenge and its answers. */
class MfaLoginTest {
    private static final String SECRET = "JBSWY3DPEHPK3PXPJBSWY3DPEHPK3PXP";

    @BeforeAll
    static void setUp() {
        // The plug-in's init refuses on the licence, so the classes behind the check are set up directly.
        ExtensionController.getInstance().addServicePlugin(new AccessControlServicePlugin());
        for (int id = 41; id <= 46; id++) {
            UserController.getInstance().updateUser(new User(id, "mfa" + id, "M", "F", "m@example.org"), "pw");
        }
        RbacService.getInstance().init(settings(List.of(), new UserAssignment(41, null, true), new UserAssignment(42, null, true),
                new UserAssignment(44, null, true), new UserAssignment(45, null, true), new UserAssignment(46, null, true)));
    }

    /** The password step, then this answer to its challenge, as the client plug-in sends it. */
    private static LoginStatus answer(String username, String action, String response) throws Exception {
        challengeHasSecret(username);
        return answerAlone(username, action, response);
    }

    private static LoginStatus answerAlone(String username, String action, String response) throws Exception {
        String data = new JSONObject().put("username", username).put("action", action).put("response", response).toString();
        return new Client().getServlet(UserServletInterface.class, null, Map.of("X-Solvelix-Login-Data", List.of(data))).login(username, null);
    }

    private static String code(Instant at) throws Exception {
        return new TimeBasedOneTimePasswordGenerator(Duration.ofSeconds(30), 6, "HmacSHA1")
                .generateOneTimePasswordString(new SecretKeySpec(new Base32().decode(SECRET), "HmacSHA1"), at);
    }

    private static boolean challengeHasSecret(String username) throws Exception {
        LoginStatus status = new Client().getServlet(UserServletInterface.class).login(username, "pw");
        assertEquals(LoginStatus.Status.FAIL, status.getStatus());
        assertEquals("com.dorreto.roleBased.client.accesscontrol.MfaChallengeClient", ((ExtendedLoginStatus) status).getClientPluginClass());
        return new JSONObject(status.getMessage()).getBoolean("hasSecret");
    }

    @Test
    void challengeSetupAndCode() throws Exception {
        assertFalse(challengeHasSecret("mfa41"));
        assertEquals(LoginStatus.Status.SUCCESS, answer("mfa41", "setup", SECRET).getStatus());
        assertTrue(challengeHasSecret("mfa41"));
        assertEquals(LoginStatus.Status.SUCCESS, answer("mfa41", "otp", code(Instant.now())).getStatus());

        // A wrong password or a user without MFA gets no challenge.
        assertFalse(new Client().getServlet(UserServletInterface.class).login("mfa41", "wrong") instanceof ExtendedLoginStatus);
        // A set-up secret is not replaced by a new setup: only its codes log in.
        assertEquals(LoginStatus.Status.FAIL, answer("mfa41", "setup", "A" + SECRET.substring(1)).getStatus());
        assertEquals(LoginStatus.Status.SUCCESS, answer("mfa41", "otp", code(Instant.now())).getStatus());
        assertEquals(LoginStatus.Status.SUCCESS, new Client().login("mfa43", "pw", null).getStatus());
        assertEquals(LoginStatus.Status.FAIL, answer("mfa42", "setup", SECRET.substring(1)).getStatus());
        assertEquals(LoginStatus.Status.FAIL, answer("mfa42", "setup", "1" + SECRET.substring(1)).getStatus());
        assertEquals(LoginStatus.Status.FAIL, answer("mfa41", "reset", SECRET).getStatus());
        assertFalse(challengeHasSecret("mfa42"));
    }

    @Test
    void anAnswerNeedsItsOwnUsersPasswordStep() throws Exception {
        assertFalse(challengeHasSecret("mfa45"));
        // mfa46 passed no password step; mfa45's admits one answer.
        assertEquals(LoginStatus.Status.FAIL, answerAlone("mfa46", "setup", SECRET).getStatus());
        assertEquals(LoginStatus.Status.SUCCESS, answerAlone("mfa45", "setup", SECRET).getStatus());
        assertEquals(LoginStatus.Status.FAIL, answerAlone("mfa45", "otp", code(Instant.now())).getStatus());
        assertFalse(challengeHasSecret("mfa46"));
    }

    @Test
    void codesOfTheNeighbourStepsAreAccepted() throws Exception {
        answer("mfa44", "setup", SECRET);
        Instant now = Instant.now();
        // A code one step ahead stays inside the window even if the clock moves on to the next step.
        assertEquals(LoginStatus.Status.SUCCESS, answer("mfa44", "otp", code(now.plusSeconds(30))).getStatus());
        assertEquals(LoginStatus.Status.FAIL, answer("mfa44", "otp", code(now.plusSeconds(90))).getStatus());
    }
}
