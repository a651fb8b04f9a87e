// Stand-in for AndroidSocketClient (com.vilyever.socketclient), written from the app's calls.
package com.vilyever.socketclient.helper;

import com.vilyever.socketclient.SocketClient;

/** Progress of each packet read, called on the main thread. */
public interface SocketClientReceivingDelegate {
    void onReceivePacketBegin(SocketClient client, SocketResponsePacket packet);

    void onReceivePacketEnd(SocketClient client, SocketResponsePacket packet);

    /** Called when the connection ends in the middle of a packet. */
    void onReceivePacketCancel(SocketClient client, SocketResponsePacket packet);

    /** progress is 0..1 of the packet's bytes (length prefix included), receivedLength the bytes read so far. */
    void onReceivingPacketInProgress(SocketClient client, SocketResponsePacket packet, float progress, int receivedLength);
}
