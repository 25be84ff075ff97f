/*
 * Runs the client login of user nurse on a background thread while the test answers the MFA
 * dialogs it opens; before each test serve gives nurse no role but requires MFA. With a stored
 * secret, the login asks only for a one-time code and retries on a blank one. With an empty
 * secret, it opens a setup dialog, shows the secret as a QR code, checks a code and stores the new
 * secret. Codes come from a TOTP generator keyed with the Base32-decoded secret at the current
 * instant.
 */
package com.dorreto.roleBased.client.accesscontrol;

import static com.dorreto.roleBased.client.Host.*;
import static com.dorreto.test.Swing.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import com.eatthepath.otp.TimeBasedOneTimePasswordGenerator;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.model.LoginStatus;
import com.solvelix.connect.server.controllers.UserController;
import com.dorreto.roleBased.shared.model.UserAssignment;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.crypto.spec.SecretKeySpec;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.codec.binary.Base32;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The second login step through the stand-in's login path and the RBAC server plug-in. */
class MfaChallengeClientTest {
    /**
     * JUnit makes a new test instance for each test by default, so each test logs in with a fresh
     * Client.
     */
    private final Client client = new Client();

    @BeforeEach
    void mfaForNurse() {
        serve(List.of(), new UserAssignment(NURSE, null, true));
    }

    private CompletableFuture<LoginStatus> login() {
        // The login blocks until its dialogs are answered, so it runs on the common pool while the
        // test thread answers them. Checked exceptions are wrapped, and get rethrows them inside
        // an ExecutionException.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return client.login("nurse", "nurse", null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static String otp(String secret) throws Exception {
        // The Base32 secret is decoded into an HmacSHA1 key and the code is computed for
        // Instant.now(), so it must be typed straight away.
        return new TimeBasedOneTimePasswordGenerator().generateOneTimePasswordString(new SecretKeySpec(new Base32().decode(secret), "HmacSHA1"), Instant.now());
    }

    @Test
    void withASecretTheOtpIsAskedUntilGivenAndSentWithTheLogin() throws Exception {
        String secret = "JBMRJ6EKCWZR0FQOGWITP2VPTILP1DCI";
        UserController.getInstance().setUserPreference(NURSE, "mfaSecret", secret);
        CompletableFuture<LoginStatus> login = login();
        // A single space is refused as empty and the prompt is asked again.
        answer(" ", "OK");
        assertEquals("OTP cannot be empty.", answer("OK"));
        answer(otp(secret), "OK");
        // The future is bounded at 30 seconds, so a dialog left unanswered fails the test instead
        // of hanging it.
        assertEquals(LoginStatus.Status.SUCCESS, login.get(30, SECONDS).getStatus());
        assertEquals("nurse", client.getCurrentUser().getUsername());
    }

    @Test
    void withoutASecretOneIsSetUpShownAsAQrCodeCheckedAndSent() throws Exception {
        UserController.getInstance().setUserPreference(NURSE, "mfaSecret", "");
        CompletableFuture<LoginStatus> login = login();
        Window setup = dialog();
        // The first text field takes the issuer; after Generate, the third field holds the new
        // secret.
        edt(() -> all(setup, JTextField.class, f -> true).get(0).setText("Acme Health"));
        click(setup, "Generate");
        String secret = edt(() -> all(setup, JTextField.class, f -> true).get(2).getText());
        answer("OK");
        Window qr = dialog();
        // The QR image is read from the first label that has an icon, on the event thread.
        BufferedImage code = edt(() -> (BufferedImage) ((ImageIcon) find(qr, JLabel.class, l -> l.getIcon() != null).getIcon()).getImage());
        int[] pixels = code.getRGB(0, 0, code.getWidth(), code.getHeight(), null, 0, code.getWidth());
        // PURE_BARCODE tells the reader the image holds only the code. The decoded URI carries the
        // issuer, with its space encoded as %20, both before the user name and in the issuer
        // parameter.
        assertEquals("otpauth://totp/Acme%20Health:nurse?secret=" + secret + "&issuer=Acme%20Health", new QRCodeReader()
                .decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText());
        answer(otp(secret), "OK");
        assertEquals("MFA setup complete", login.get(30, SECONDS).getMessage());
        // The secret kept on the server is the one the setup dialog showed.
        assertEquals(secret, UserController.getInstance().getUserPreference(NURSE, "mfaSecret"));
    }
}
