package com.dorreto.test;

import com.dorreto.ssl.server.servlet.SSLSettingsServlet;
import com.dorreto.ssl.shared.interfaces.SSLSettingsServletInterface;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.server.controllers.ExtensionController;

import java.util.Date;

/** The SSL client tests' host: the real certificate manager servlet behind the administrator's window. */
public final class Ssl {
    private Ssl() {
    }

    public static Frame frame() throws Exception {
        ExtensionController.getInstance().registerServlet(SSLSettingsServletInterface.class, SSLSettingsServlet.class);
        return Swing.frame("admin");
    }

    /** A self-signed certificate form, subject and issuer CN=alias, key password "keypass". */
    public static CertificateInfo certificate(String alias, long validFrom, long expires) {
        return new CertificateInfo(alias, "CN=" + alias, "CN=" + alias, new Date(validFrom), new Date(expires), "RSA", "2048", "SHA256withRSA", "keypass", null);
    }
}
