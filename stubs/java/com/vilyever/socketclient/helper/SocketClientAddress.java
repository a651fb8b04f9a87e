// Stand-in for AndroidSocketClient (com.vilyever.socketclient), written from the app's calls.
package com.vilyever.socketclient.helper;

/** Where a SocketClient connects: host (name or address), port and connect timeout. */
public class SocketClientAddress {
    private String remoteIP;
    private String remotePort;
    private int connectionTimeout;

    public String getRemoteIP() {
        return remoteIP;
    }

    /** A host name or a literal address; names are resolved when connecting. */
    public void setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
    }

    public String getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(String remotePort) {
        this.remotePort = remotePort;
    }

    /** Milliseconds; 0 waits without limit. */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
}
