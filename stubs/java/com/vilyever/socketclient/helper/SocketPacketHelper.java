// Stand-in for AndroidSocketClient (com.vilyever.socketclient), written from the app's calls.
package com.vilyever.socketclient.helper;

/** How packets are framed on the wire and the send timeout. */
public class SocketPacketHelper {

    public enum ReadStrategy {
        /** Each packet is receivePacketLengthDataLength length bytes, then as many body bytes as they say. */
        AutoReadByLength
    }

    /** Gives the bytes put in front of a body of packetLength bytes. */
    public interface SendPacketLengthDataConvertor {
        byte[] obtainSendPacketLengthDataForPacketLength(SocketPacketHelper helper, int packetLength);
    }

    /** Gives the body length the received length bytes stand for. */
    public interface ReceivePacketDataLengthConvertor {
        int obtainReceivePacketDataLength(SocketPacketHelper helper, byte[] packetLengthData);
    }

    private SendPacketLengthDataConvertor sendPacketLengthDataConvertor;
    private ReceivePacketDataLengthConvertor receivePacketDataLengthConvertor;
    private ReadStrategy readStrategy = ReadStrategy.AutoReadByLength;
    private int receivePacketLengthDataLength;
    private long sendTimeout;
    private boolean sendTimeoutEnabled;

    public SendPacketLengthDataConvertor getSendPacketLengthDataConvertor() {
        return sendPacketLengthDataConvertor;
    }

    public void setSendPacketLengthDataConvertor(SendPacketLengthDataConvertor convertor) {
        this.sendPacketLengthDataConvertor = convertor;
    }

    public ReceivePacketDataLengthConvertor getReceivePacketDataLengthConvertor() {
        return receivePacketDataLengthConvertor;
    }

    public void setReceivePacketDataLengthConvertor(ReceivePacketDataLengthConvertor convertor) {
        this.receivePacketDataLengthConvertor = convertor;
    }

    public ReadStrategy getReadStrategy() {
        return readStrategy;
    }

    public void setReadStrategy(ReadStrategy readStrategy) {
        this.readStrategy = readStrategy;
    }

    public int getReceivePacketLengthDataLength() {
        return receivePacketLengthDataLength;
    }

    public void setReceivePacketLengthDataLength(int length) {
        this.receivePacketLengthDataLength = length;
    }

    /** Milliseconds a packet may take to be written before the connection is dropped. */
    public long getSendTimeout() {
        return sendTimeout;
    }

    public void setSendTimeout(long sendTimeout) {
        this.sendTimeout = sendTimeout;
    }

    public boolean isSendTimeoutEnabled() {
        return sendTimeoutEnabled;
    }

    public void setSendTimeoutEnabled(boolean enabled) {
        this.sendTimeoutEnabled = enabled;
    }
}
