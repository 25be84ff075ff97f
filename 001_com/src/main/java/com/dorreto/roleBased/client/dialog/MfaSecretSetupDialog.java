/*
 * Runs a two-stage Swing flow that sets up time-based one-time passwords for a user and returns
 * the chosen Base32 secret only after the user proves their authenticator app produces matching
 * codes. The first stage collects an issuer, an account name and a secret, which the Generate
 * button can fill. It checks them and re-prompts by calling showDialog again. The second stage
 * builds an otpauth URI, renders it as a QR image, and loops until a typed code matches.
 * Cancelling the first stage returns null, and cancelling the second returns to the first.
 */
package com.dorreto.roleBased.client.dialog;

import com.eatthepath.otp.HmacOneTimePasswordGenerator;
import com.eatthepath.otp.TimeBasedOneTimePasswordGenerator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.EnumMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.codec.binary.Base32;

/**
 * Holds the three input fields across calls, so re-prompting shows the user's earlier entries
 * instead of fresh defaults.
 */
public class MfaSecretSetupDialog {
    private final Window parent;
    private final String username;
    /**
     * Created lazily on the first showDialog call and reused by every recursive re-prompt on the
     * same instance.
     */
    private JTextField issuerField;
    private JTextField accountNameField;
    private JTextField secretField;

    public MfaSecretSetupDialog(Window parent, String username) {
        this.parent = parent;
        this.username = username;
    }

    /**
     * Returns the verified secret, or null when the setup dialog is cancelled. Each validation
     * failure and each cancel of the QR dialog calls this method recursively, adding a stack
     * frame, and returns that call's result.
     */
    public String showDialog() {
        // Create the initial dialog for MFA setup
        JPanel panel = new JPanel(new GridBagLayout());
        // One constraints object is mutated row by row, so settings such as anchor WEST and fill
        // HORIZONTAL carry into later rows until they are overwritten.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);

        // Issuer field
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel("Issuer:"), gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The null checks keep the fields from being rebuilt on recursive calls. A new panel is
        // still built each time, and the existing fields are re-added to it.
        if (issuerField == null) {
            issuerField = new JTextField("Acme", 20);
        }
        panel.add(issuerField, gbc);

        // Account Name field
        gbc.gridx = 0;
        gbc.gridy = 1;
        panel.add(new JLabel("Account Name:"), gbc);
        gbc.gridx = 1;
        if (accountNameField == null) {
            accountNameField = new JTextField(username, 20);
        }
        panel.add(accountNameField, gbc);

        // Secret field
        gbc.gridx = 0;
        gbc.gridy = 2;
        panel.add(new JLabel("Secret Key:"), gbc);
        gbc.gridx = 1;
        if (secretField == null) {
            secretField = new JTextField(20);
        }
        panel.add(secretField, gbc);

        // Generate button
        gbc.gridx = 2;
        // Fill was left HORIZONTAL by the text-field rows, so it is reset here to keep the button
        // at its preferred width.
        gbc.fill = GridBagConstraints.NONE;
        JButton generateButton = new JButton("Generate");
        // The lambda reads the secretField instance field. A generated secret is always 32
        // characters, so it passes the length check in isValidSecret.
        generateButton.addActionListener(e -> secretField.setText(generateSecret()));
        panel.add(generateButton, gbc);

        // Show setup dialog
        int result = JOptionPane.showConfirmDialog(parent, panel, "Setup MFA", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result != JOptionPane.OK_OPTION) {
            return null;
        }

        // Validate inputs
        String issuer = issuerField.getText().trim();
        String accountName = accountNameField.getText().trim();
        String secret = secretField.getText().trim();

        // Fields are trimmed first, so input made only of spaces counts as empty.
        if (issuer.isEmpty() || accountName.isEmpty() || secret.isEmpty()) {
            JOptionPane.showMessageDialog(parent, "All fields must be filled.", "Error", JOptionPane.ERROR_MESSAGE);
            return showDialog();
        }

        // Validate secret (must be 32 characters for SHA1)
        if (!isValidSecret(secret)) {
            JOptionPane.showMessageDialog(parent, "Secret must be a 32-character Base32 string (e.g., JBSWY3DPEHPK3PXP...).", "Error", JOptionPane.ERROR_MESSAGE);
            return showDialog();
        }

        // Generate TOTP URI; the issuer and account name are percent-encoded, a space as %20
        String encodedIssuer = URLEncoder.encode(issuer, StandardCharsets.UTF_8).replace("+", "%20");
        String encodedAccountName = URLEncoder.encode(accountName, StandardCharsets.UTF_8).replace("+", "%20");
        String totpUri = String.format("otpauth://totp/%s:%s?secret=%s&issuer=%s", encodedIssuer, encodedAccountName, secret, encodedIssuer);
        BufferedImage qrImage = generateQrCode(totpUri);
        JLabel qrLabel = new JLabel(new ImageIcon(qrImage));

        // OTP field for verification
        JTextField otpField = new JTextField(6);

        // Show QR code dialog
        JPanel qrPanel = new JPanel(new GridBagLayout());
        GridBagConstraints qrGbc = new GridBagConstraints();
        qrGbc.insets = new Insets(5, 5, 5, 5);

        // Title label
        qrGbc.gridx = 0;
        qrGbc.gridy = 0;
        qrGbc.gridwidth = 2;
        qrGbc.anchor = GridBagConstraints.WEST;
        qrPanel.add(new JLabel("Scan this QR code with your authenticator app:"), qrGbc);

        // Instructions
        qrGbc.gridy = 1;
        qrPanel.add(new JLabel("<html><b>Steps:</b></html>"), qrGbc);
        qrGbc.gridy = 2;
        qrPanel.add(new JLabel("1. Open your authenticator app."), qrGbc);
        qrGbc.gridy = 3;
        qrPanel.add(new JLabel("2. Scan the QR code."), qrGbc);
        qrGbc.gridy = 4;
        qrPanel.add(new JLabel("3. Enter the OTP below."), qrGbc);

        // QR code (center)
        qrGbc.gridy = 5;
        qrGbc.gridwidth = 2;
        qrGbc.anchor = GridBagConstraints.CENTER;
        qrPanel.add(qrLabel, qrGbc);

        // Secret and Copy button
        qrGbc.gridy = 6;
        qrGbc.gridwidth = 1;
        qrGbc.anchor = GridBagConstraints.WEST;
        JLabel secretLabel = new JLabel("Secret: " + secret);
        qrPanel.add(secretLabel, qrGbc);
        qrGbc.gridx = 1;
        JButton copyButton = new JButton("Copy");
        copyButton.addActionListener(e -> {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection selection = new StringSelection(secret);
            // A null owner means no callback is made when another application replaces the
            // clipboard contents.
            clipboard.setContents(selection, null);
            JOptionPane.showMessageDialog(parent, "Secret copied to clipboard.", "Success", JOptionPane.INFORMATION_MESSAGE);
        });
        qrPanel.add(copyButton, qrGbc);

        // Issuer, Account Name, and Current Time
        qrGbc.gridx = 0;
        qrGbc.gridy = 7;
        qrGbc.gridwidth = 2;
        qrPanel.add(new JLabel("Issuer: " + issuer), qrGbc);
        qrGbc.gridy = 8;
        qrPanel.add(new JLabel("Account: " + accountName), qrGbc);
        qrGbc.gridy = 9;
        // The time is captured once when the panel is built. It lets the user compare the clock
        // with their device, since codes depend on both clocks agreeing.
        String timestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z")
                .withZone(ZoneId.systemDefault())
                .format(Instant.now());
        qrPanel.add(new JLabel("Current Time: " + timestamp), qrGbc);

        // Security warning
        qrGbc.gridy = 10;
        qrPanel.add(new JLabel("<html><b>Warning:</b> Store this secret securely; you’ll need it if you lose your device.</html>"), qrGbc);

        // OTP input section
        JPanel otpRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        otpRowPanel.add(new JLabel("Enter OTP:"));
        otpRowPanel.add(otpField);
        qrGbc.gridy = 11;
        qrGbc.gridx = 0;
        qrGbc.gridwidth = 2;
        qrGbc.insets = new Insets(5, 5, 5, 5);
        qrGbc.fill = GridBagConstraints.HORIZONTAL;
        qrGbc.weightx = 1.0;
        qrPanel.add(otpRowPanel, qrGbc);

        // Retry loop for OTP verification
        while (true) {
            int qrResult = JOptionPane.showConfirmDialog(parent, qrPanel, "MFA QR Code", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (qrResult != JOptionPane.OK_OPTION) {
                return showDialog();
            }
            String otp = otpField.getText().trim();
            if (otp.isEmpty()) {
                JOptionPane.showMessageDialog(parent, "OTP cannot be empty.", "Error", JOptionPane.ERROR_MESSAGE);
                // An empty entry re-shows the dialog without clearing anything, while a wrong code
                // clears the field below.
                continue;
            }
            if (verifyOtp(secret, otp)) {
                return secret;
            } else {
                JOptionPane.showMessageDialog(parent, "Invalid OTP. Please try again.", "Error", JOptionPane.ERROR_MESSAGE);
                otpField.setText("");
            }
        }
    }

    /**
     * Produces 20 random bytes, encoded as a 32-character Base32 string: 160 bits / 5 bits per
     * character = 32, so no padding is added. Both the KeyGenerator path and the SecureRandom
     * fallback yield 20 bytes.
     */
    private String generateSecret() {
		try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("HmacSHA1");
            keyGenerator.init(160); // 160 bits for HmacSHA1
            Key key = keyGenerator.generateKey();
            byte[] keyBytes = key.getEncoded();
            return new Base32().encodeAsString(keyBytes);
        } catch (Exception e) {
            // Fallback to SecureRandom if KeyGenerator fails
            SecureRandom random = new SecureRandom();
            byte[] key = new byte[20]; // 20 bytes for SHA1
            random.nextBytes(key);
            return new Base32().encodeAsString(key);
        }
	}

    /**
     * A null or non-32-length string is rejected before decoding. A decode that throws
     * IllegalArgumentException also counts as invalid.
     */
    private boolean isValidSecret(String secret) {
        if (secret == null || secret.length() != 32) {
            return false;
        }
        try {
            new Base32().decode(secret);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Accepts the code for the current instant and for instants 30 seconds earlier and later,
     * tolerating small clock drift or a code that rolls over while being typed. Any exception,
     * such as from key or algorithm setup, is printed and reported as a failed match.
     */
    private boolean verifyOtp(String secret, String otp) {
	    Base32 base32 = new Base32();

        try {
            if (secret == null || secret.isEmpty() || otp == null || otp.isEmpty()) {
                return false;
            }

            // Decode secret
            byte[] decodedKey = base32.decode(secret);
            // The decoded secret bytes are used directly as the HMAC-SHA1 key, matching how the
            // authenticator app interprets the Base32 secret from the URI.
            Key key = new SecretKeySpec(decodedKey, "HmacSHA1");

            // Initialize TOTP generator
            TimeBasedOneTimePasswordGenerator totp = new TimeBasedOneTimePasswordGenerator(
                TimeBasedOneTimePasswordGenerator.DEFAULT_TIME_STEP, HmacOneTimePasswordGenerator.DEFAULT_PASSWORD_LENGTH, "HmacSHA1");

            // Generate expected OTP
            Instant now = Instant.now();
            // The string form is compared with the typed text as is, so it must match exactly,
            // including any leading zeros.
            String expectedOtp = totp.generateOneTimePasswordString(key, now);

            // Check OTP with current, past, and future time steps
            return expectedOtp.equals(otp) ||
                   totp.generateOneTimePasswordString(key, now.minusSeconds(30)).equals(otp) ||
                   totp.generateOneTimePasswordString(key, now.plusSeconds(30)).equals(otp);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
	}

    /**
     * Renders the URI as a black-on-white 200x200 RGB image. A WriterException is wrapped in a
     * RuntimeException that propagates out of showDialog.
     */
    private BufferedImage generateQrCode(String totpUri) {
		try {
            // Set hints for error correction and margin
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // Level L is the lowest error-correction level, which keeps the symbol less dense for
            // a long URI. The margin is a quiet zone measured in modules, not pixels.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.MARGIN, 2);

            // Generate QR code at 200x200 pixels
            MultiFormatWriter writer = new MultiFormatWriter();
            // The writer scales the code to the requested 200x200 size, and the loop below copies
            // it into an image of that size pixel by pixel.
            BitMatrix bitMatrix = writer.encode(totpUri, BarcodeFormat.QR_CODE, 200, 200, hints);

            // Convert BitMatrix to BufferedImage
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < bitMatrix.getHeight(); y++) {
                for (int x = 0; x < bitMatrix.getWidth(); x++) {
                    boolean bitValue = bitMatrix.get(x, y);
                    // A set bit is a dark module and is drawn black, while unset bits are drawn
                    // white.
                    int color = bitValue ? Color.BLACK.getRGB() : Color.WHITE.getRGB();
                    image.setRGB(x, y, color);
                }
            }
            return image;
        } catch (WriterException e) {
            throw new RuntimeException("Failed to generate QR code", e);
        }
	}
}
