// Stand-in for the school's servers (stubs/server), written from the app's calls; see stubs/server/README.md.
package com.zc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The interaction socket (server-api.md §9): frames of a 4-byte little-endian length and a UTF-8
 * JSON body. Answers SignIn (3), Heartbeat (4) and GetOnLineUsers (5) with the same messageid and
 * relays Forward (6) to the recipients (or to the sender's class).
 */
final class IASocketServer {
    static final int SIGN_IN = 3;
    static final int HEARTBEAT = 4;
    static final int GET_ONLINE_USERS = 5;
    static final int FORWARD = 6;

    /** One connected client and who it signed in as. */
    private static final class Conn {
        final Socket socket;
        volatile String userId;
        volatile String classId;
        volatile int userType;

        Conn(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(JsonObject msg) throws IOException {
            byte[] body = msg.toString().getBytes(StandardCharsets.UTF_8);
            int n = body.length;
            OutputStream os = socket.getOutputStream();
            os.write(new byte[]{(byte) n, (byte) (n >>> 8), (byte) (n >>> 16), (byte) (n >>> 24)});
            os.write(body);
            os.flush();
        }
    }

    private final ServerSocket serverSocket;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final Map<String, Conn> byUser = new ConcurrentHashMap<>();
    private int serverMessageId = 0;

    IASocketServer(String host, int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName(host), port));
    }

    void start() {
        Thread t = new Thread(this::acceptLoop, "stub-ia-accept");
        t.setDaemon(true);
        t.start();
    }

    boolean isOnline(String userId) {
        return userId != null && byUser.containsKey(userId);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                Conn c = new Conn(s);
                conns.add(c);
                Thread t = new Thread(() -> readLoop(c), "stub-ia-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Conn c) {
        try (Socket s = c.socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] len = new byte[4];
                in.readFully(len);
                int n = (len[0] & 0xff) | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16 | (len[3] & 0xff) << 24;
                if (n < 0 || n > 16 * 1024 * 1024) {
                    return;
                }
                byte[] body = new byte[n];
                in.readFully(body);
                JsonElement el = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (el.isJsonObject()) {
                    onMessage(c, el.getAsJsonObject());
                }
            }
        } catch (Exception e) {
            // connection closed or unreadable frame: drop the client
        } finally {
            conns.remove(c);
            if (c.userId != null) {
                byUser.remove(c.userId, c);
            }
        }
    }

    private void onMessage(Conn c, JsonObject msg) throws IOException {
        String id = msg.has("messageid") && !msg.get("messageid").isJsonNull() ? msg.get("messageid").getAsString() : "0";
        int type = msg.has("messagetype") ? msg.get("messagetype").getAsInt() : -1;
        JsonObject data = msg.has("data") && msg.get("data").isJsonObject() ? msg.getAsJsonObject("data") : new JsonObject();
        JsonObject replyData = new JsonObject();
        switch (type) {
            case SIGN_IN:
                c.userId = str(data, "userid");
                c.classId = str(data, "classid");
                c.userType = data.has("usertype") ? data.get("usertype").getAsInt() : 0;
                if (c.userId != null) {
                    byUser.put(c.userId, c);
                }
                replyData.addProperty("result", c.userId != null ? 0 : 1);
                break;
            case HEARTBEAT:
                replyData.addProperty("result", 0);
                break;
            case GET_ONLINE_USERS: {
                String classId = data.has("classid") ? str(data, "classid") : c.classId;
                JsonArray users = new JsonArray();
                for (Conn other : conns) {
                    if (other.userId != null && classId != null && classId.equals(other.classId)) {
                        users.add(other.userId);
                    }
                }
                replyData.add("onlineuserlist", users);
                break;
            }
            case FORWARD:
                replyData.addProperty("result", relay(c, data));
                break;
            default:
                return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("messageid", id);
        reply.addProperty("messagetype", type);
        reply.add("data", replyData);
        c.send(reply);
    }

    /** Sends the Forward on to each listed recipient, or to everyone else in the sender's class; returns how many got it. */
    private int relay(Conn from, JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("messageid", nextId());
        out.addProperty("messagetype", FORWARD);
        out.add("data", data.deepCopy());
        int sent = 0;
        JsonArray recipients = data.has("recipientlist") && data.get("recipientlist").isJsonArray()
                ? data.getAsJsonArray("recipientlist") : new JsonArray();
        if (recipients.size() > 0) {
            for (JsonElement r : recipients) {
                String gid = r.isJsonObject() ? str(r.getAsJsonObject(), "gid") : r.getAsString();
                Conn to = gid == null ? null : byUser.get(gid);
                if (to != null && trySend(to, out)) {
                    sent++;
                }
            }
        } else {
            String classId = str(data, "classid") != null ? str(data, "classid") : from.classId;
            for (Conn to : conns) {
                if (to != from && to.userId != null && classId != null && classId.equals(to.classId) && trySend(to, out)) {
                    sent++;
                }
            }
        }
        return sent;
    }

    /** Sends a Forward from the teacher's side to one signed-in user. */
    boolean sendForward(String userId, String actionCodeJson) {
        Conn to = userId == null ? null : byUser.get(userId);
        if (to == null) {
            return false;
        }
        JsonObject data = new JsonObject();
        data.addProperty("userid", "teacher");
        data.addProperty("classid", to.classId);
        data.addProperty("usertype", 1);
        data.addProperty("actioncode", actionCodeJson);
        JsonObject out = new JsonObject();
        out.addProperty("messageid", nextId());
        out.addProperty("messagetype", FORWARD);
        out.add("data", data);
        return trySend(to, out);
    }

    private synchronized String nextId() {
        serverMessageId = (serverMessageId + 1) % 10000;
        return String.valueOf(serverMessageId);
    }

    private static boolean trySend(Conn c, JsonObject msg) {
        try {
            c.send(msg);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
