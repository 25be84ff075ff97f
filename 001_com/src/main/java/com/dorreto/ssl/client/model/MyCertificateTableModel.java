package com.dorreto.ssl.client.model;

/** The certificates of the selected key store. */
public class MyCertificateTableModel extends CertificateTableModel {
}
