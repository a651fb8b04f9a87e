// Stand-in for AndroidSocketClient (com.vilyever.socketclient), written from the app's calls.
package com.vilyever.socketclient.helper;

import com.vilyever.socketclient.SocketClient;

/** Connection events of a SocketClient, called on the main thread. */
public interface SocketClientDelegate {
    void onConnected(SocketClient client);

    /** Called when a connection ends and also when a connect attempt fails. */
    void onDisconnected(SocketClient client);

    /** One whole packet read from the server. */
    void onResponse(SocketClient client, SocketResponsePacket responsePacket);
}
