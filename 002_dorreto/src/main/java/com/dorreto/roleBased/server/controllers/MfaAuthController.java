/*
 * Adds a second login step after a successful password check, for users whose roles require it.
 * The three-argument authenticate inspects the password result and, when the RBAC service demands
 * MFA, records the username in the shared pending set. It then returns a FAIL status that carries
 * a JSON challenge and the name of a client class. The one-argument authenticate takes the
 * client's JSON answer and consumes that pending entry. It then either stores a new Base32 secret
 * on first setup or checks a time-based one-time code against the stored secret, so the two calls
 * must come in that order.
 */
package com.dorreto.roleBased.server.controllers;

import com.eatthepath.otp.HmacOneTimePasswordGenerator;
import com.eatthepath.otp.TimeBasedOneTimePasswordGenerator;
import com.dorreto.roleBased.server.service.RbacService;
import com.solvelix.connect.client.core.ControllerException;
import com.solvelix.connect.model.ExtendedLoginStatus;
import com.solvelix.connect.model.LoginStatus;
import com.solvelix.connect.model.User;
import com.solvelix.connect.server.controllers.ControllerFactory;
import com.solvelix.connect.server.controllers.UserController;

import java.security.Key;
import java.time.Instant;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;
import org.json.JSONObject;

public class MfaAuthController {
    private static final String SETUP_ACTION = "setup";
    private static final String OTP_ACTION = "otp";
    private static final String MFA_SECRET_KEY = "mfaSecret";
    private final UserController userController = ControllerFactory.getFactory().createUserController();
    /** Users who passed the password step and owe its second step; each answer uses the entry up. */
    private final Set<String> pendingUsers = ConcurrentHashMap.newKeySet();
    private static MfaAuthController instance;

    public static MfaAuthController getInstance() {
        // Locking on the class object makes concurrent first calls share a single instance and a
        // single pending set.
        synchronized (MfaAuthController.class) {
            if (instance == null) {
                instance = new MfaAuthController();
            }
            return instance;
        }
    }

    public LoginStatus authenticate(String username, LoginStatus primaryStatus, String serverURL) {
        // Any status other than the two success kinds is handed back unchanged, so a failed
        // password never reaches the MFA step.
        if (LoginStatus.Status.SUCCESS != primaryStatus.getStatus() &&
            LoginStatus.Status.SUCCESS_GRACE_PERIOD != primaryStatus.getStatus()) {
            return primaryStatus;
        }

        User user;
        try {
            // A lookup error is rethrown unchecked here, whereas the answer path turns the same
            // error into a FAIL status.
            user = userController.getUser(null, username);
        } catch (ControllerException e) {
            throw new RuntimeException(e);
        }
        if (null == user) {
            throw new IllegalStateException("User " + username + " not found");
        }
        Integer userId = user.getId();

        boolean mfaRequired = RbacService.getInstance().isMfaRequiredForUserId(userId);
        // Users whose roles do not require MFA keep the password result as their final login
        // status.
        if (!mfaRequired) {
            return primaryStatus;
        }

        // determine if user has mfa secret
        String secret;
        try {
            secret = userController.getUserPreference(userId, MFA_SECRET_KEY);
            // A missing preference becomes empty, so hasSecret is false and the client is told to
            // set up a secret rather than ask for a code.
            if (secret == null) {
                secret = "";
            }
        } catch (ControllerException e) {
            throw new RuntimeException(e);
        }
        
        JSONObject messageObj = new JSONObject();
        messageObj.put("username", username);
        messageObj.put("hasSecret", !secret.isEmpty());
        // The set holds each name once, so two password logins before an answer leave a single
        // entry and allow only one answer.
        pendingUsers.add(username);
        
        // The password step is reported as FAIL so login does not finish yet, with a message such
        // as {"username":"u1","hasSecret":false} for the named client class to act on.
        return new ExtendedLoginStatus(LoginStatus.Status.FAIL, messageObj.toString(), null, 
                "com.dorreto.roleBased.client.accesscontrol.MfaChallengeClient");
    }

    public LoginStatus authenticate(String loginData) {
        if (loginData == null || loginData.isEmpty()) {
            return new LoginStatus(LoginStatus.Status.FAIL, "No MFA response provided");
        }
        JSONObject responseObj;
        try {
            responseObj = new JSONObject(loginData);
        } catch (Exception e) {
            return new LoginStatus(LoginStatus.Status.FAIL, "Invalid MFA response format: must be JSON");
        }

        // Missing fields read as empty strings, so a blank action falls through to the
        // unknown-action failure.
        String username = responseObj.optString("username", "");
        String action = responseObj.optString("action", "");
        String response = responseObj.optString("response", "");
        // The entry is removed before any check, so each challenge allows exactly one attempt and
        // a wrong code needs a new password login.
        if (!pendingUsers.remove(username)) {
            return new LoginStatus(LoginStatus.Status.FAIL, "No password login of user " + username + " awaits MFA");
        }

       User user;
        try {
            user = userController.getUser(null, username);
            if (user == null) {
                return new LoginStatus(LoginStatus.Status.FAIL, "User " + username + " not found");
            }
        } catch (ControllerException e) {
            return new LoginStatus(LoginStatus.Status.FAIL, "Failed to retrieve user: " + e.getMessage());
        }

        if (SETUP_ACTION.equals(action)) {
            // Thirty-two Base32 characters carry 32 × 5 = 160 bits, which is 20 bytes of key.
            if (response.length() != 32) {
                return new LoginStatus(LoginStatus.Status.FAIL, "Invalid secret length: must be 32 characters");
            }
            Base32 base32 = new Base32();


            if (!isValidBase32(response, base32)) {
                return new LoginStatus(LoginStatus.Status.FAIL, "Invalid secret format: must be Base32");
            }

            try {
                String existing = userController.getUserPreference(user.getId(), MFA_SECRET_KEY);
                // An existing secret is never overwritten here, so setup cannot replace a secret
                // that is already enrolled.
                if (existing != null && !existing.isEmpty()) {
                    return new LoginStatus(LoginStatus.Status.FAIL, "MFA is already set up: answer with an OTP");
                }
                userController.setUserPreference(user.getId(), MFA_SECRET_KEY, response);
                return new LoginStatus(LoginStatus.Status.SUCCESS, "MFA setup complete");
            } catch (ControllerException e) {
                return new LoginStatus(LoginStatus.Status.FAIL, "Failed to store MFA secret: " + e.getMessage());
            }
        } else if (OTP_ACTION.equals(action)) {
            String secret;
            try {
                // The secret is read again rather than taken from the challenge step, so it
                // reflects any setup done since then.
                secret = userController.getUserPreference(user.getId(), MFA_SECRET_KEY);
                if (secret == null || secret.isEmpty()) {
                    return new LoginStatus(LoginStatus.Status.FAIL, "No MFA secret found for user");
                }
            } catch (ControllerException e) {
                return new LoginStatus(LoginStatus.Status.FAIL, "Failed to retrieve MFA secret: " + e.getMessage());
            }

            if (verifyOtp(secret, response)) {
                return new LoginStatus(LoginStatus.Status.SUCCESS, "OTP verified successfully");
            } else {
                return new LoginStatus(LoginStatus.Status.FAIL, "Invalid OTP");
            }
        } else {
            return new LoginStatus(LoginStatus.Status.FAIL, "Unknown MFA action: " + action);
        }
    }

    private boolean verifyOtp(String secret, String otp) {
        Base32 base32 = new Base32();
        try {
            if (secret == null || secret.isEmpty() || otp == null || otp.isEmpty()) {
                return false;
            }

            byte[] decodedKey = base32.decode(secret);

            Key key = new SecretKeySpec(decodedKey, "HmacSHA1");

            // Time-based OTP, 30-second window
            TimeBasedOneTimePasswordGenerator totp = new TimeBasedOneTimePasswordGenerator(TimeBasedOneTimePasswordGenerator.DEFAULT_TIME_STEP, HmacOneTimePasswordGenerator.DEFAULT_PASSWORD_LENGTH, "HmacSHA1");

            // Generate OTP for current time, or previous/next to allow slight clock drift
            Instant now = Instant.now();
            String expectedOtp = totp.generateOneTimePasswordString(key, now);
            // Three steps are accepted. At 45 s into a minute, for example, now falls in the 30–59
            // s step, and the shifted times fall in the 0–29 s and 60–89 s steps.
            return expectedOtp.equals(otp) ||
                totp.generateOneTimePasswordString(key, now.minusSeconds(30)).equals(otp) ||
                totp.generateOneTimePasswordString(key, now.plusSeconds(30)).equals(otp);
        } catch (Exception e) {
            // A decoding or generator error counts as a wrong code rather than an exception.
            return false;
        }
    }

    private boolean isValidBase32(String secret, Base32 base32) {
        try {
            base32.decode(secret);
            // decode() skips characters outside the alphabet instead of failing, so ask the alphabet.
            return base32.isInAlphabet(secret);
        } catch (IllegalArgumentException e) {
            // Decoding can throw for malformed input, and that input is reported as invalid
            // Base32.
            return false;
        }
    }
}
