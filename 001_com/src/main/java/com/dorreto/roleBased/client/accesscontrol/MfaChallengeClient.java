package com.dorreto.roleBased.client.accesscontrol;

import com.dorreto.roleBased.client.dialog.MfaSecretSetupDialog;
import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.servlets.UserServletInterface;
import com.solvelix.connect.model.LoginStatus;
import com.solvelix.connect.plugins.ClientPlugin;
import com.solvelix.connect.plugins.MultiFactorAuthenticationClientPlugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.json.JSONObject;

/**
 * Second login step. It replies to the server's JSON challenge by sending a JSON object in the
 * X-Solvelix-Login-Data header. The object holds username, an action ("otp" or "setup") and a
 * response.
 */
public class MfaChallengeClient extends ClientPlugin implements MultiFactorAuthenticationClientPlugin {

    public MfaChallengeClient() {
        this("MFA-Authenticator");
    }

    public MfaChallengeClient(String name) {
        super(name);
    }

    @Override
    public String getPluginPointName() {
        return "MFA-Authenticator";
    }

    @Override
    public void start() {
        // No setup needed
    }

    @Override
    public void stop() {
        // No cleanup needed
    }

    @Override
    public void reset() {
        // No state to reset
    }

    /**
     * Authenticates with the server using a multi-factor authentication challenge.
     * This method handles two scenarios based on the server response:
     * 1. First-time login/setup: Shows the MFA secret setup dialog and sends the new secret.
     * 2. Subsequent login: Asks the user for their One-Time Password (OTP).
     *
     * @param window The parent window for displaying the login dialog.
     * @param client The client used to send the login request.
     * @param username The username attempting to log in.
     * @param primaryLoginStatus The login status received from the server, which determines the next step.
     * @return A new LoginStatus indicating the result of the authentication attempt.
     */
    @Override
    public LoginStatus authenticate(Window window, Client client, String username, LoginStatus primaryLoginStatus) {
        // Parse the JSON message from the server
        JSONObject messageObj;
        try {
            // The challenge message must be a JSON object. Anything else, including null, fails
            // the login without prompting.
            messageObj = new JSONObject(primaryLoginStatus.getMessage());
        } catch (Exception e) {
            return new LoginStatus(LoginStatus.Status.FAIL, "Invalid server message format: must be JSON");
        }

        // Get the hasSecret boolean value
        boolean hasSecret = messageObj.optBoolean("hasSecret", false);

        // Prepare the response JSON
        JSONObject responseObj = new JSONObject();
        responseObj.put("username", username);

        if (hasSecret) {
            JTextField otpField = new JTextField(10);
            JPanel panel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.gridx = 0;
            gbc.gridy = 0;
            // Use the extracted prompt from the JSON if available
            String prompt = messageObj.optString("prompt", "Enter your OTP code:");
            panel.add(new JLabel(prompt), gbc);
            gbc.gridy = 1;
            panel.add(otpField, gbc);
            int result;

            // Repeats until a non-blank code is entered. Cancel or closing the dialog fails the
            // login.
            do {
                result = JOptionPane.showConfirmDialog(window, panel, "MFA Challenge", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                if (result != JOptionPane.OK_OPTION) {
                    return new LoginStatus(LoginStatus.Status.FAIL, "OTP entry canceled");
                }
                String otp = otpField.getText().trim();
                if (otp.isEmpty()) {
                    JOptionPane.showMessageDialog(window, "OTP cannot be empty.", "Error", JOptionPane.ERROR_MESSAGE);
                    // Clears whitespace-only input before asking again.
                    otpField.setText("");
                } else {
                    responseObj.put("action", "otp");
                    responseObj.put("response", otp);
                    break;
                }
            } while (true);
        } else {
            MfaSecretSetupDialog dialog = new MfaSecretSetupDialog(window, username);
            String secret = dialog.showDialog();
            // null from the dialog means setup was abandoned, and no request is sent.
            if (secret == null) {
                return new LoginStatus(LoginStatus.Status.FAIL, "MFA setup canceled");
            }
            responseObj.put("action", "setup");
            responseObj.put("response", secret);
        }

        // Convert the JSON object to a string
        String userData = responseObj.toString();

        // Attach the user data to the login request via HTTP headers for a custom login
        Map<String, List<String>> headers = Collections.singletonMap("X-Solvelix-Login-Data", Collections.singletonList(userData));
        try {
            // Repeats the login with a null password, so the header data is what the server
            // checks. A ClientException becomes a FAIL status carrying its message.
            return client.getServlet(UserServletInterface.class, null, headers).login(username, null);
        } catch (ClientException ce) {
            return new LoginStatus(LoginStatus.Status.FAIL, ce.getMessage());
        }
    }
}
