package com.dorreto.ssl.client.model;

/** The certificates of the selected trusted store. */
public class TrustedCertificateTableModel extends CertificateTableModel {
}
