package com.teltatec.adapters.securid.client;

/**
 * One row of the Failover Servers table: the base API URL of an alternate RSA Authentication Manager and whether its
 * HTTPS hostname is verified.
 */
public class FailoverServer {

    private final String hostname;
    private final boolean verifyHttpsHostname;

    public FailoverServer(String hostname, boolean verifyHttpsHostname) {
        this.hostname = hostname;
        this.verifyHttpsHostname = verifyHttpsHostname;
    }

    public String getHostname() {
        return hostname;
    }

    public boolean isVerifyHttpsHostname() {
        return verifyHttpsHostname;
    }
}
