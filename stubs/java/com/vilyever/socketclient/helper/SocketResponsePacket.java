// Stand-in for AndroidSocketClient (com.vilyever.socketclient), written from the app's calls.
package com.vilyever.socketclient.helper;

import java.nio.charset.Charset;

/** One incoming packet: the body bytes read after the length prefix, and them as a string. */
public class SocketResponsePacket {
    private byte[] data;
    private String message;

    public void setData(byte[] data, String charsetName) {
        this.data = data;
        this.message = new String(data, Charset.forName(charsetName));
    }

    public byte[] getData() {
        return data;
    }

    /** The body decoded with the client's charset; null until the whole body is read. */
    public String getMessage() {
        return message;
    }

    /** This stand-in has no heartbeat setup, so no received packet is a heartbeat. */
    public boolean isHeartBeat() {
        return false;
    }
}
