/*
 * Keeps one framed TCP session with the IA server. The constructor picks the inner or outer
 * address from DataContainer, connectServer builds the SocketClient with its framing and
 * callbacks, and every successful connect sends a sign-in. Each outgoing method gets a rolling
 * message id and is held in methodDict. Replies of some types remove their entry by that id.
 * Replies are decoded with Gson on one worker thread, and Forward replies hand their action code
 * to IARecvManager.
 */
package com.zc.szoomclass.Network.Engine.Agent;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vilyever.socketclient.SocketClient;
import com.vilyever.socketclient.helper.SocketClientDelegate;
import com.vilyever.socketclient.helper.SocketClientReceivingDelegate;
import com.vilyever.socketclient.helper.SocketClientSendingDelegate;
import com.vilyever.socketclient.helper.SocketPacket;
import com.vilyever.socketclient.helper.SocketPacketHelper;
import com.vilyever.socketclient.helper.SocketResponsePacket;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Include.ZCConfig;
import com.zc.szoomclass.Network.Engine.Enum.EMessageType;
import com.zc.szoomclass.Network.Engine.Enum.EMessageTypeAdapter;
import com.zc.szoomclass.Network.Engine.Enum.ESenderType;
import com.zc.szoomclass.Network.Engine.Enum.ESenderTypeAdapter;
import com.zc.szoomclass.Network.Engine.Manager.IABaseMethod;
import com.zc.szoomclass.Network.Engine.Manager.IARecvManager;
import com.zc.szoomclass.Network.Engine.Manager.IASendActionMethod;
import com.zc.szoomclass.Network.Engine.Manager.IASignInMethod;
import com.zc.szoomclass.Network.HTTPMethod.BooleanTypeAdapter;

import io.reactivex.annotations.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client for the IA server over one TCP socket. Each JSON message is framed with a 4-byte
 * little-endian length. It signs in on connect and tries to reconnect 5 s after each disconnect,
 * until disconnectServer closes it.
 */
public class IAEngine {
    /**
     * Created by connectServer. disconnectServer and sendIAMethod dereference it, so they must not
     * run before connectServer.
     */
    private SocketClient socketClient;
    /**
     * Fixed at 7878, the same number as ZCConfig.IAEngineHostPort. This field, not that constant,
     * sets the port.
     */
    private final int Port = 7878;
    /**
     * Only sendIAMethod increments this counter, and it turns the count into the id string.
     */
    private int messageId = 0;
    /**
     * Maps message id strings to the methods sent with them. The map is synchronized because sends
     * run on the caller's thread while removals run on threadExecutor.
     */
    private Map<String,Object> methodDict = Collections.synchronizedMap(new HashMap<String,Object>());

    /**
     * A single worker handles replies one at a time, in arrival order, off the socket callback
     * thread.
     */
    private ExecutorService threadExecutor = Executors.newSingleThreadExecutor();

    /**
     * The address used by the next connect or reconnect. The two flags are set to true when their
     * address becomes current, or when the other address is empty.
     */
    private String iAHostAddress;
    private boolean isCheckInIAAddr;
    private boolean isCheckOutIAAddr;
    /**
     * Set by disconnectServer; a closed engine does not reconnect.
     */
    private volatile boolean isStopped;

    public IAEngine(){
        this.resetIAHostAddress();
    }

    /**
     * If DataContainer reports the inner address as available, the inner IA address is used first.
     * Otherwise the outer one is used. The flag for the unused address is false only when that
     * address is non-empty.
     */
    private void resetIAHostAddress() {
        if (DataContainer.getInstance().isInnerHostAddrAvailable()) {
            this.iAHostAddress = DataContainer.getInstance().inIAAddress;
            this.isCheckInIAAddr = true;

            if(!KMString.isNullOrEmpty(DataContainer.getInstance().outIAAddress)){
                this.isCheckOutIAAddr = false;
            }else{
                this.isCheckOutIAAddr = true;
            }

        }else{
            this.iAHostAddress = DataContainer.getInstance().outIAAddress;
            this.isCheckOutIAAddr = true;
            if(!KMString.isNullOrEmpty(DataContainer.getInstance().inIAAddress)){
                this.isCheckInIAAddr = false;
            }else{
                this.isCheckInIAAddr = true;
            }
        }
    }

    /**
     * Called before each reconnect, so attempts alternate. For example, inner, then outer, then
     * inner again. iAHostAddress must be non-null, because equals is called on it. Any address
     * that differs from the inner one is switched to the inner one.
     */
    public void switchIAHostAddress(){
        if(this.iAHostAddress.equals(DataContainer.getInstance().inIAAddress)){
            this.isCheckOutIAAddr = true;
            this.iAHostAddress = DataContainer.getInstance().outIAAddress;
        }else{
            this.isCheckInIAAddr = true;
            this.iAHostAddress = DataContainer.getInstance().inIAAddress;
        }
    }

    /**
     * Closes the connection for good: no reconnect follows.
     */
    public void disconnectServer(){
        // The flag is set before disconnect, so the onDisconnected task sees it after its wait and
        // skips the reconnect.
        this.isStopped = true;
        socketClient.disconnect();
    }

    public void connectServer(){

        // Each call creates a fresh client. Calling this again without disconnecting leaves the
        // old client with its own callbacks.
        socketClient = new SocketClient();

        socketClient.getAddress().setRemoteIP(this.iAHostAddress);
        socketClient.getAddress().setRemotePort(String.valueOf(Port));
        socketClient.getAddress().setConnectionTimeout(IAConstDef.SOCKET_TIMEOUT);

        socketClient.setCharsetName("UTF-8");

        // Sender and receiver use the same 4-byte little-endian length prefix. The server must
        // frame messages the same way, or message boundaries are lost.
        this.setupReadByLengthForSender(socketClient);
        this.setupReadByLengthForReceiver(socketClient);

        socketClient.registerSocketClientDelegate(new SocketClientDelegate() {
            @Override
            public void onConnected(SocketClient client) {
                Log.d(ZCConfig.LogTag, client.getAddress().getRemoteIP());

                // This runs on every connect, including reconnects, so the server sees a sign-in
                // again after each drop.
                IAEngine.this.handleSendSignInMethod();
            }

            @Override
            public void onDisconnected(SocketClient client) {
                // 等待后切换内外网地址重连
                new AsyncTask<Void, Void, Void>(){
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Checked after the sleep, so a disconnectServer call made during the wait
                        // still stops the reconnect.
                        if (IAEngine.this.isStopped) {
                            return null;
                        }
                        IAEngine.this.switchIAHostAddress();
                        // The same client is reused, so its framing settings and callbacks stay in
                        // place after the reconnect. Only the remote IP changes.
                        client.getAddress().setRemoteIP(IAEngine.this.iAHostAddress);

                        client.connect();
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                    }
                }.execute();

            }

            @Override
            public void onResponse(SocketClient client, @NonNull final SocketResponsePacket responsePacket) {

                // Heartbeat packets never reach the JSON parser.
                if (responsePacket.isHeartBeat()){
                    return;
                }

                Log.d(ZCConfig.LogTag, responsePacket.getMessage());

                // The reply is handed to the single worker thread, so parsing and dispatch happen
                // off the socket thread and in order.
                final SocketResponsePacket curResponsePacket = responsePacket;
                IAEngine.this.threadExecutor.execute(new Runnable(){

                    @Override
                    public void run() {
                        IAEngine.this.handleRecvIAServerPackage(curResponsePacket.getMessage());
                    }
                });
            }
        });

        // Sending and receiving progress are not tracked. These empty callbacks only satisfy the
        // registration calls.
        socketClient.registerSocketClientSendingDelegate(new SocketClientSendingDelegate() {
            @Override
            public void onSendPacketBegin(SocketClient client, SocketPacket packet) {

            }

            @Override
            public void onSendingPacketInProgress(final SocketClient client, final SocketPacket packet, final float progress, final int sendedLength) {

            }

            @Override
            public void onSendPacketEnd(SocketClient client, SocketPacket packet) {

            }

            @Override
            public void onSendPacketCancel(SocketClient client, SocketPacket packet) {

            }
        });

        socketClient.registerSocketClientReceiveDelegate(new SocketClientReceivingDelegate() {
            @Override
            public void onReceivePacketBegin(SocketClient client, SocketResponsePacket packet) {

            }

            @Override
            public void onReceivingPacketInProgress(final SocketClient client, final SocketResponsePacket packet, final float progress, final int receivedLength) {

            }

            @Override
            public void onReceivePacketEnd(SocketClient client, SocketResponsePacket packet) {

            }

            @Override
            public void onReceivePacketCancel(SocketClient client, SocketResponsePacket packet) {

            }
        });

        this.socketClient.connect();
    }

    private void setupReadByLengthForSender(SocketClient socketClient) {

        socketClient.getSocketPacketHelper().setSendPacketLengthDataConvertor(new SocketPacketHelper.SendPacketLengthDataConvertor() {
            @Override
            public byte[] obtainSendPacketLengthDataForPacketLength(SocketPacketHelper helper, final int packetLength) {
                // This must match the setReceivePacketLengthDataLength(4) setting, because the
                // server reads the same prefix size.
                final int dataLength = 4;   // 从设置了 helper.setReceivePacketLengthDataLength(dataLength) 获得

                byte[] data = new byte[dataLength];
                // The lowest byte goes first. For example, a length of 300 (0x012C) is written as
                // the bytes 0x2C, 0x01, 0x00, 0x00.
                data[3] = (byte)((packetLength >> (8 * 3)) & 0xff);
                data[2] = (byte)((packetLength >> (8 * 2)) & 0xff);
                data[1] = (byte)((packetLength >> (8 * 1)) & 0xff);
                data[0] = (byte)((packetLength >> (8 * 0)) & 0xff);

                return data;
            }
        });

        // A send that takes longer than 30 seconds times out.
        socketClient.getSocketPacketHelper().setSendTimeout(30 * 1000);
        socketClient.getSocketPacketHelper().setSendTimeoutEnabled(true);
    }

    private void setupReadByLengthForReceiver(SocketClient socketClient) {

        // With AutoReadByLength, the client reads the 4-byte header, decodes the body length
        // below, then reads exactly that many bytes as one message.
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadByLength);
        socketClient.getSocketPacketHelper().setReceivePacketLengthDataLength(4);
        socketClient.getSocketPacketHelper().setReceivePacketDataLengthConvertor(new SocketPacketHelper.ReceivePacketDataLengthConvertor() {
            @Override
            public int obtainReceivePacketDataLength(SocketPacketHelper helper, final byte[] lengthData) {
                // This reverses the sender's byte order. The bytes 0x2C, 0x01, 0x00, 0x00 give
                // 300. Masking each byte with 0xff stops bytes of 0x80 or more from being
                // sign-extended.
                return (lengthData[0] & 0xff) | ((lengthData[1] & 0xff) << 8) | ((lengthData[2] & 0xff) << 16) | ((lengthData[3] & 0xff) << 24);
            }
        });
    }

    public void sendIAMethod(IABaseMethod m){
        // The counter is incremented and then reduced modulo 10000, so ids run 1 to 9999, then 0,
        // and then repeat. A reused id replaces any older entry still left in methodDict.
        m.messageId = String.format("%d",(++messageId) % 10000);
        // The method is stored before it is sent, so a reply that arrives quickly can still find
        // and remove its entry.
        methodDict.put(m.messageId,m);
        String json = m.serializeInput();
        socketClient.sendString(json);
        Log.d(ZCConfig.LogTag, json);
    }

    /**
     * Runs from onConnected. IASignInMethod builds its own message content.
     */
    public void handleSendSignInMethod(){
        IASignInMethod m = new IASignInMethod();

        this.sendIAMethod(m);
    }

    public void handleRecvIAServerPackage(String iAServerPackageData){
        // A Gson instance with adapters for booleans and the two message enums is built on every
        // call. These adapters decode those fields from their JSON form.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());

        gsonBuilder.registerTypeAdapter(EMessageType.class, new EMessageTypeAdapter());
        gsonBuilder.registerTypeAdapter(ESenderType.class, new ESenderTypeAdapter());

        Gson gson = gsonBuilder.create();

        // Parsing first as the base type only reads the shared fields, mainly the type and id. The
        // body is parsed again as the concrete type when it is needed.
        IABaseMethod m = gson.fromJson(iAServerPackageData, IABaseMethod.class);
        Log.d(ZCConfig.LogTag,"message type "+m.messageType);
        // Sign-in, heartbeat and online-user replies only clear their pending entry.
        switch (m.messageType){
            case SignIn:
            case Heartbeat:
            case GetOnLineUsers:{

                this.methodDict.remove(m.messageId);

            }
            break;
            case Forward:{
                // rr.data must be present in the JSON. An empty or missing action code is not
                // passed on, but the pending entry is cleared either way.
                IASendActionMethod rr = gson.fromJson(iAServerPackageData, IASendActionMethod.class);
                if(!KMString.isNullOrEmpty(rr.data.actionCode)){
                    IARecvManager.getInstance().handleRecvForwardActionCodeData(rr.data.actionCode);
                }
                this.methodDict.remove(m.messageId);
            }

            break;
            // JoinClass and ChooseGroup replies, and any type not listed, leave their methodDict
            // entry in place.
            case JoinClass:
                break;
            case ChooseGroup:
                break;
        }
    }
}
