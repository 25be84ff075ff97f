package com.dorreto.ssl.client.model;

import com.dorreto.ssl.shared.model.CertificateInfo;

import java.util.Calendar;

import javax.swing.table.DefaultTableModel;

/**
 * Rows of certificates: alias, subject, issuer and the expiry as a Calendar in column 3, which the
 * panels render as a date and highlight when it has passed.
 */
public class CertificateTableModel extends DefaultTableModel {

    public static final String[] columnNames = {"Alias", "Subject", "Issuer", "Expiration Date"};

    public CertificateTableModel() {
        super(columnNames, 0);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 3 ? Calendar.class : String.class;
    }

    public void addRow(CertificateInfo certificate) {
        Calendar expire = null;
        if (certificate.getExpiredDate() != null) {
            expire = Calendar.getInstance();
            expire.setTime(certificate.getExpiredDate());
        }
        addRow(new Object[] {certificate.getAlias(), certificate.getSubject(), certificate.getIssuer(), expire});
    }
}
