/*
 * Builds the Forward message that carries one action from this user to the socket server, with
 * sender, class, action code, target area and recipients inside a data object. The constructor
 * sets the envelope type and a data object with defaults, callers fill the action fields, and
 * serializeInput writes the whole object as JSON.
 */
package com.zc.szoomclass.Network.Engine.Manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.zc.szoomclass.DataManager.DataModel.Member;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Network.Engine.Enum.EMessageType;
import com.zc.szoomclass.Network.Engine.Enum.EMessageTypeAdapter;
import com.zc.szoomclass.Network.Engine.Enum.ESendActionArea;
import com.zc.szoomclass.Network.Engine.Enum.ESendActionAreaAdapter;
import com.zc.szoomclass.Network.Engine.Enum.ESenderType;
import com.zc.szoomclass.Network.Engine.Enum.ESenderTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生行为信息
 */

public class IASendActionMethod extends IABaseMethod {

    @SerializedName("data")
    public SendActionData data;

    public IASendActionMethod() {
        super();
        messageType = EMessageType.Forward;
        data = new SendActionData();
    }

    @Override
    public String serializeInput() {
        // The three adapters write the message type as its code (Forward is 6) and the sender type
        // and area as declaration indexes; unset fields such as a null actionCode are left out,
        // since Gson skips nulls by default.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(EMessageType.class, new EMessageTypeAdapter());
        gsonBuilder.registerTypeAdapter(ESenderType.class, new ESenderTypeAdapter());
        gsonBuilder.registerTypeAdapter(ESendActionArea.class, new ESendActionAreaAdapter());
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }

    public class SendActionData {
        @SerializedName("userid")
        public String userGid;//用户Id

        @SerializedName("classid")
        public String zcClassGid;//顺课教室Id

        @SerializedName("usertype")
        public ESenderType userType;//用户身份

        @SerializedName("actioncode")
        public String actionCode;

        @SerializedName("area")
        public ESendActionArea area;

        @SerializedName("recipientlist")
        public List<Member> recipientList;//接收者列表

        public SendActionData() {
            recipientList = new ArrayList<>();
            // Account and class ids are copied when the object is built, so a message created
            // before sign-in or a class change keeps the old values.
            userGid = DataContainer.accountGid();
            zcClassGid = DataContainer.zcClassGid();
            userType = ESenderType.Student;
        }
    }
}
