/*
 * Turns a PemInfo block into PEM text with the Bouncy Castle PemWriter.
 */
package com.dorreto.ssl.shared.utilities.pem;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

public final class PemUtil {

    private PemUtil() {
    }

    /** Writes the block as PEM text, base64 in 64-character lines, ending with a line break. */
    public static String encode(PemInfo pemInfo) throws IOException {
        // A null header list is replaced by an empty one before the PemObject is built, so a
        // PemInfo made without headers still encodes.
        PemObject pemObject = new PemObject(pemInfo.getType(),
                pemInfo.getHeaders() != null ? pemInfo.getHeaders() : Collections.emptyList(),
                pemInfo.getContent());
        StringWriter sw = new StringWriter();
        // Closing the writer flushes its buffered output into the StringWriter, so sw is read only
        // after the try block ends.
        try (PemWriter writer = new PemWriter(sw)) {
            writer.writeObject(pemObject);
        }
        return sw.toString();
    }
}
