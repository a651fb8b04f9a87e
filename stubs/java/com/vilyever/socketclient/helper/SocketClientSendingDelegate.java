// Stand-in for AndroidSocketClient (com.vilyever.socketclient), written from the app's calls.
package com.vilyever.socketclient.helper;

import com.vilyever.socketclient.SocketClient;

/** Progress of each packet sent, called on the main thread. */
public interface SocketClientSendingDelegate {
    void onSendPacketBegin(SocketClient client, SocketPacket packet);

    /** Called when the connection ends before the packet was written out. */
    void onSendPacketCancel(SocketClient client, SocketPacket packet);

    /** progress is 0..1 of the packet's bytes (length prefix included), sendedLength the bytes written so far. */
    void onSendingPacketInProgress(SocketClient client, SocketPacket packet, float progress, int sendedLength);

    void onSendPacketEnd(SocketClient client, SocketPacket packet);
}
