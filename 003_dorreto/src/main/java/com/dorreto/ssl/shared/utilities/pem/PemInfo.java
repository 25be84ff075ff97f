package com.dorreto.ssl.shared.utilities.pem;

import java.util.List;

import org.bouncycastle.util.io.pem.PemHeader;

/**
 * One PEM block: its label (e.g. "CERTIFICATE", "PRIVATE KEY"), optional headers and DER content.
 */
public class PemInfo {
    private final String type;
    private final List<PemHeader> headers;
    private final byte[] content;

    public PemInfo(String type, List<PemHeader> headers, byte[] content) {
        this.type = type;
        this.headers = headers;
        this.content = content;
    }

    public String getType() { return type; }
    public List<PemHeader> getHeaders() { return headers; }
    public byte[] getContent() { return content; }
}
