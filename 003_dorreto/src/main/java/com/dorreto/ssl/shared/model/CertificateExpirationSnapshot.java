package com.dorreto.ssl.shared.model;

import java.util.Date;

/**
 * One certificate that an SSL-enabled connector uses, as a check found it: where it is used, from
 * which store, when it expires, the whole days left (negative once expired) and its status against
 * the warning window.
 */
public class CertificateExpirationSnapshot {
    public enum Status { VALID, WARNING, EXPIRED }

    private String channelId;
    private String channelName;
    private String connectorName;
    private String storeUid;
    private String alias;
    private String subject;
    private Date expirationDate;
    private long daysRemaining;
    private Status status;

    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public String getConnectorName() { return connectorName; }
    public void setConnectorName(String connectorName) { this.connectorName = connectorName; }
    public String getStoreUid() { return storeUid; }
    public void setStoreUid(String storeUid) { this.storeUid = storeUid; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public Date getExpirationDate() { return expirationDate; }
    public void setExpirationDate(Date expirationDate) { this.expirationDate = expirationDate; }
    public long getDaysRemaining() { return daysRemaining; }
    public void setDaysRemaining(long daysRemaining) { this.daysRemaining = daysRemaining; }
    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }
}
