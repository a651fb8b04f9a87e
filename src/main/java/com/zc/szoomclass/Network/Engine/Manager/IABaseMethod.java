/*
 * Common envelope for outgoing socket messages: an id, a message type, and a serializeInput hook
 * that subclasses override to produce their JSON.
 */
package com.zc.szoomclass.Network.Engine.Manager;

import com.google.gson.annotations.SerializedName;
import com.zc.szoomclass.Network.Engine.Enum.EMessageType;

public class IABaseMethod {
    @SerializedName("messageid")
    public String messageId;

    @SerializedName("messagetype")
    public EMessageType messageType;

    public String serializeInput() {
        return null;
    }
}
