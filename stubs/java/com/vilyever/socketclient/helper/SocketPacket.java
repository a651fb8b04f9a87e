// Stand-in for AndroidSocketClient (com.vilyever.socketclient), written from the app's calls.
package com.vilyever.socketclient.helper;

/** One outgoing packet: the body bytes, sent after the length prefix the helper's convertor gives. */
public class SocketPacket {
    private final byte[] data;
    private final String message;

    public SocketPacket(byte[] data, String message) {
        this.data = data;
        this.message = message;
    }

    public byte[] getData() {
        return data;
    }

    /** The string this packet was made from. */
    public String getMessage() {
        return message;
    }
}
