/*
 * Gates the certificate alert page behind per-recipient tokens held in this object's memory.
 * CertificateEmailService calls createToken once per recipient and puts the token and address into
 * the link. The browser loads the index.html written by installWar, whose script forwards the
 * query string to the alert-page endpoint and shows the HTML that renderAlertPage returns. A token
 * is checked on every render and can be reused until it expires.
 */
package com.dorreto.ssl.server.service.alert;

import com.dorreto.ssl.shared.model.CertificateExpirationSnapshot;
import com.dorreto.ssl.shared.utilities.DateUtils;
import com.solvelix.connect.server.controllers.ControllerFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The certificate alert page that the alert e-mail links to: a token handed out with the e-mail
 * opens it for that address for seven days. installWar puts the page's web app where the server
 * serves web apps; the page asks the servlet for the HTML.
 */
public class CertAlertPageService {
    /**
     * Package-visible so the e-mail service builds its link path from the same folder name that
     * installWar writes.
     */
    static final String WEB_APP = "cert-alerts";
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(7);
    /**
     * The script passes location.search on unchanged, so the token and email parameters from the
     * e-mail link reach the endpoint, and document.write then replaces the page with the answer.
     */
    private static final String INDEX_HTML = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Certificate alerts</title></head><body>\n"
            + "<script>\nfetch('/api/plugins/ssl/certificate-monitoring/alert-page' + location.search, {headers: {'Accept': 'text/html'}})\n"
            + "  .then(function (r) { return r.text(); })\n"
            + "  .then(function (html) { document.open(); document.write(html); document.close(); });\n</script>\n</body></html>\n";
    private static final CertAlertPageService instance = new CertAlertPageService();

    private record Grant(String email, long expiresAt) {
    }

    /**
     * Maps each token to its grant. The concurrent map lets createToken and renderAlertPage use it
     * without locking.
     */
    private final Map<String, Grant> tokens = new ConcurrentHashMap<>();

    public static CertAlertPageService getInstance() {
        return instance;
    }

    String createToken(String email) {
        long now = System.currentTimeMillis();
        // Grants past their expiry are removed only here, each time a token is made.
        tokens.values().removeIf(g -> g.expiresAt() < now);
        String token = UUID.randomUUID().toString();
        // The expiry is the creation time plus 604,800,000 ms.
        tokens.put(token, new Grant(email, now + TOKEN_LIFETIME_MS));
        return token;
    }

    /** The alerts as HTML for a live token given to this address, else a page that refuses. */
    public String renderAlertPage(String token, String email, List<CertificateExpirationSnapshot> snapshots) {
        // The null guard is needed because ConcurrentHashMap.get throws on a null key.
        Grant grant = token == null ? null : tokens.get(token);
        // An unknown token, an expired one and a wrong address all get the same refusal. The
        // address match ignores case, and a null email never matches. A valid token is not
        // consumed.
        if (grant == null || grant.expiresAt() < System.currentTimeMillis() || !grant.email().equalsIgnoreCase(email)) {
            return page("Link not valid", "<p>This alert link is unknown or has expired. Check the certificates in the SSL Settings of the administrator.</p>");
        }
        if (snapshots == null || snapshots.isEmpty()) {
            return page("Certificate alerts", "<p>No certificate is inside the warning window or expired.</p>");
        }
        StringBuilder rows = new StringBuilder("<table border=\"1\"><tr><th>Channel</th><th>Connector</th><th>Store</th><th>Alias</th>"
                + "<th>Subject</th><th>Expires</th><th>Days left</th><th>Status</th></tr>");
        for (CertificateExpirationSnapshot s : snapshots) {
            rows.append("<tr>");
            for (Object cell : new Object[] {s.getChannelName(), s.getConnectorName(), s.getStoreUid(), s.getAlias(), s.getSubject(),
                    DateUtils.toIso8601(s.getExpirationDate()), s.getDaysRemaining(), s.getStatus()}) {
                // String.valueOf turns a null value into the text null, and each cell is escaped
                // before it goes into the table.
                rows.append("<td>").append(escape(String.valueOf(cell))).append("</td>");
            }
            rows.append("</tr>");
        }
        return page("Certificate alerts", rows.append("</table>").toString());
    }

    /** Writes the page's web app into the server's webapps folder. */
    public void installWar() throws IOException {
        Path dir = Paths.get(ControllerFactory.getFactory().createConfigurationController().getBaseDir(), "webapps", WEB_APP);
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("index.html"), INDEX_HTML);
    }

    private static String page(String title, String body) {
        // The title and body are inserted as given. Callers pass fixed titles and bodies whose
        // data cells are already escaped.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        // Ampersands are replaced first so that the entities added by the later replacements are
        // not escaped again; a<b&c becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
