// Stand-in for AndroidSocketClient (com.vilyever.socketclient), written from the app's calls.
package com.vilyever.socketclient;

import android.os.Handler;
import android.os.Looper;

import com.vilyever.socketclient.helper.SocketClientAddress;
import com.vilyever.socketclient.helper.SocketClientDelegate;
import com.vilyever.socketclient.helper.SocketClientReceivingDelegate;
import com.vilyever.socketclient.helper.SocketClientSendingDelegate;
import com.vilyever.socketclient.helper.SocketPacket;
import com.vilyever.socketclient.helper.SocketPacketHelper;
import com.vilyever.socketclient.helper.SocketResponsePacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A TCP client on java.net.Socket. connect() dials the host and port of getAddress() (host names
 * are resolved through InetAddress), sendString() queues a string that a writer thread sends as
 * length prefix + body, and a reader thread reads packets by length as the packet helper says.
 * All delegate calls are made on the main thread.
 */
public class SocketClient {
    private static final int CHUNK = 8 * 1024;
    /** Put in a connection's send queue to wake its writer when the connection closes. */
    private static final SocketPacket WAKE = new SocketPacket(new byte[0], null);

    private final SocketClientAddress address = new SocketClientAddress();
    private final SocketPacketHelper socketPacketHelper = new SocketPacketHelper();
    private String charsetName = "UTF-8";

    private final List<SocketClientDelegate> delegates = new CopyOnWriteArrayList<>();
    private final List<SocketClientSendingDelegate> sendingDelegates = new CopyOnWriteArrayList<>();
    private final List<SocketClientReceivingDelegate> receivingDelegates = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The current connection, or null while disconnected. */
    private Connection connection;

    public SocketClientAddress getAddress() {
        return address;
    }

    public SocketPacketHelper getSocketPacketHelper() {
        return socketPacketHelper;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public void registerSocketClientDelegate(SocketClientDelegate delegate) {
        if (!delegates.contains(delegate)) delegates.add(delegate);
    }

    public void registerSocketClientSendingDelegate(SocketClientSendingDelegate delegate) {
        if (!sendingDelegates.contains(delegate)) sendingDelegates.add(delegate);
    }

    public void registerSocketClientReceiveDelegate(SocketClientReceivingDelegate delegate) {
        if (!receivingDelegates.contains(delegate)) receivingDelegates.add(delegate);
    }

    public synchronized boolean isConnected() {
        return connection != null && connection.connected;
    }

    /**
     * Starts connecting to getAddress() unless a connection exists or is being made. The result
     * arrives as onConnected, or as onDisconnected when the attempt fails.
     */
    public synchronized void connect() {
        if (connection != null) return;
        connection = new Connection(address.getRemoteIP(), address.getRemotePort(), address.getConnectionTimeout());
        connection.start();
    }

    /** Closes the connection; onDisconnected follows. */
    public void disconnect() {
        Connection c;
        synchronized (this) {
            c = connection;
        }
        if (c != null) c.close();
    }

    /**
     * Queues the string, encoded with the charset, to be sent after the connection's earlier
     * packets. Returns null (nothing is sent) while not connected.
     */
    public SocketPacket sendString(String message) {
        if (message == null) return null;
        return sendData(message.getBytes(Charset.forName(charsetName)), message);
    }

    private SocketPacket sendData(byte[] data, String message) {
        Connection c;
        synchronized (this) {
            c = connection;
        }
        if (c == null || !c.connected) return null;
        SocketPacket packet = new SocketPacket(data, message);
        c.sendQueue.add(packet);
        return packet;
    }

    private synchronized void connectionEnded(Connection c) {
        if (connection == c) connection = null;
    }

    private void onMain(Runnable r) {
        mainHandler.post(r);
    }

    /** One connection with its reader and writer threads. */
    private class Connection {
        final String host;
        final String port;
        final int timeout;
        final Socket socket = new Socket();
        final BlockingQueue<SocketPacket> sendQueue = new LinkedBlockingQueue<>();
        volatile boolean connected;
        volatile boolean closed;
        /** Time the packet being written started, 0 while none is. */
        volatile long sendingSince;
        private boolean disconnectReported;

        Connection(String host, String port, int timeout) {
            this.host = host;
            this.port = port;
            this.timeout = timeout;
        }

        void start() {
            Thread t = new Thread(this::readLoop, "SocketClient-reader");
            t.setDaemon(true);
            t.start();
        }

        void readLoop() {
            try {
                InetAddress ip = InetAddress.getByName(host);
                socket.connect(new InetSocketAddress(ip, Integer.parseInt(port.trim())), Math.max(timeout, 0));
            } catch (Exception e) {
                close();
                return;
            }
            if (closed) {
                close();
                return;
            }
            connected = true;
            Thread writer = new Thread(this::writeLoop, "SocketClient-writer");
            writer.setDaemon(true);
            // This stub sends no heartbeat packets and watches no receive timeout, unlike the
            // library, whose helpers can send heartbeats and drop a connection that stays silent.
            writer.start();
            onMain(() -> {
                for (SocketClientDelegate d : delegates) d.onConnected(SocketClient.this);
            });

            SocketResponsePacket packet = null;
            try {
                InputStream in = socket.getInputStream();
                while (!closed) {
                    // Every packet is read as a length prefix and then a body, whatever
                    // getReadStrategy() returns. The library's read strategies also cover reading
                    // up to a trailer and reading only on manual request.
                    int lengthLength = socketPacketHelper.getReceivePacketLengthDataLength();
                    byte[] lengthData = new byte[lengthLength];
                    if (!readFully(in, lengthData, 0, lengthLength, null, 0)) break;
                    final SocketResponsePacket p = new SocketResponsePacket();
                    packet = p;
                    onMain(() -> {
                        for (SocketClientReceivingDelegate d : receivingDelegates) d.onReceivePacketBegin(SocketClient.this, p);
                    });
                    int bodyLength = socketPacketHelper.getReceivePacketDataLengthConvertor()
                            .obtainReceivePacketDataLength(socketPacketHelper, lengthData);
                    byte[] body = new byte[bodyLength];
                    if (!readFully(in, body, 0, bodyLength, p, lengthLength)) break;
                    p.setData(body, charsetName);
                    packet = null;
                    onMain(() -> {
                        for (SocketClientReceivingDelegate d : receivingDelegates) d.onReceivePacketEnd(SocketClient.this, p);
                        for (SocketClientDelegate d : delegates) d.onResponse(SocketClient.this, p);
                    });
                }
            } catch (Exception e) {
                // a broken stream or an impossible length ends the connection
            }
            final SocketResponsePacket unfinished = packet;
            if (unfinished != null) {
                onMain(() -> {
                    for (SocketClientReceivingDelegate d : receivingDelegates) d.onReceivePacketCancel(SocketClient.this, unfinished);
                });
            }
            close();
        }

        /** Reads len bytes; false at end of stream. Reports progress of a packet body when packet is set. */
        private boolean readFully(InputStream in, byte[] buf, int off, int len, SocketResponsePacket packet, int prefixLength) throws IOException {
            int total = prefixLength + len;
            while (off < len) {
                int n = in.read(buf, off, Math.min(CHUNK, len - off));
                if (n < 0) return false;
                off += n;
                if (packet != null) {
                    final int received = prefixLength + off;
                    onMain(() -> {
                        for (SocketClientReceivingDelegate d : receivingDelegates)
                            d.onReceivingPacketInProgress(SocketClient.this, packet, received / (float) total, received);
                    });
                }
            }
            return true;
        }

        void writeLoop() {
            Thread watchdog = new Thread(this::watchSendTimeout, "SocketClient-send-timeout");
            watchdog.setDaemon(true);
            watchdog.start();
            SocketPacket packet = null;
            try {
                OutputStream out = socket.getOutputStream();
                while (!closed) {
                    packet = sendQueue.take();
                    if (packet == WAKE || closed) break;
                    final SocketPacket p = packet;
                    onMain(() -> {
                        for (SocketClientSendingDelegate d : sendingDelegates) d.onSendPacketBegin(SocketClient.this, p);
                    });
                    byte[] body = p.getData();
                    SocketPacketHelper.SendPacketLengthDataConvertor convertor = socketPacketHelper.getSendPacketLengthDataConvertor();
                    byte[] prefix = convertor == null ? new byte[0]
                            : convertor.obtainSendPacketLengthDataForPacketLength(socketPacketHelper, body.length);
                    // This stub builds each frame from only the length prefix and the body, unlike
                    // the library, whose packet helper can also put configured header and trailer
                    // bytes around the body.
                    byte[] frame = new byte[prefix.length + body.length];
                    System.arraycopy(prefix, 0, frame, 0, prefix.length);
                    System.arraycopy(body, 0, frame, prefix.length, body.length);

                    sendingSince = System.currentTimeMillis();
                    int sent = 0;
                    while (sent < frame.length) {
                        int n = Math.min(CHUNK, frame.length - sent);
                        out.write(frame, sent, n);
                        sent += n;
                        final int sentNow = sent;
                        onMain(() -> {
                            for (SocketClientSendingDelegate d : sendingDelegates)
                                d.onSendingPacketInProgress(SocketClient.this, p, sentNow / (float) frame.length, sentNow);
                        });
                    }
                    out.flush();
                    sendingSince = 0;
                    packet = null;
                    onMain(() -> {
                        for (SocketClientSendingDelegate d : sendingDelegates) d.onSendPacketEnd(SocketClient.this, p);
                    });
                }
            } catch (InterruptedException | IOException e) {
                // closed, or the write failed
            }
            sendingSince = 0;
            close();
            // the packet being written and all still queued ones are cancelled
            if (packet != null) sendQueue.add(packet);
            SocketPacket left;
            while ((left = sendQueue.poll()) != null) {
                if (left == WAKE) continue;
                final SocketPacket p = left;
                onMain(() -> {
                    for (SocketClientSendingDelegate d : sendingDelegates) d.onSendPacketCancel(SocketClient.this, p);
                });
            }
        }

        /** Drops the connection when a packet takes longer than the helper's send timeout to write. */
        void watchSendTimeout() {
            while (!closed) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                long since = sendingSince;
                if (since != 0 && socketPacketHelper.isSendTimeoutEnabled()
                        && System.currentTimeMillis() - since > socketPacketHelper.getSendTimeout()) {
                    close();
                }
            }
        }

        /** Closes the socket once and reports onDisconnected once. */
        void close() {
            synchronized (this) {
                closed = true;
                connected = false;
                if (disconnectReported) return;
                disconnectReported = true;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            // wakes the writer if it waits for a packet
            sendQueue.add(WAKE);
            connectionEnded(this);
            onMain(() -> {
                for (SocketClientDelegate d : delegates) d.onDisconnected(SocketClient.this);
            });
        }
    }
}
