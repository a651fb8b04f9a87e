/*
 * Builds the SignIn message sent to the socket server, identifying the current user, their class
 * and their role.
 */
package com.zc.szoomclass.Network.Engine.Manager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Network.Engine.Enum.EMessageType;
import com.zc.szoomclass.Network.Engine.Enum.ESenderType;

import java.util.HashMap;
import java.util.Map;

public class IASignInMethod extends IABaseMethod {

    @SerializedName("data")
    public SignInData data;

    public IASignInMethod() {
        super();
        messageType = EMessageType.SignIn;
        data = new SignInData();
    }

    @Override
    public String serializeInput() {
        // The JSON is assembled from maps instead of the annotated fields, so these key names must
        // be kept in step with the @SerializedName values by hand; messagetype becomes 3 through
        // toInt and usertype becomes the ESenderType declaration index.
        Map<String, Object> signInMethod = new HashMap<String, Object>();
        signInMethod.put("messageid", messageId);
        signInMethod.put("messagetype", messageType.toInt());

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("userid", data.userGid);
        dataMap.put("usertype", data.userType.ordinal());
        dataMap.put("classid", data.zcClassGid);
        signInMethod.put("data", dataMap);

        Gson gson = new Gson();
        String signInMethodString = gson.toJson(signInMethod);
        return signInMethodString;
    }

    public class SignInData {
        @SerializedName("userid")
        public String userGid;//当前登录用户Id

        @SerializedName("classid")
        public String zcClassGid;//顺课教室Id

        @SerializedName("usertype")
        public ESenderType userType;//当前登录用户身份

        public SignInData() {
            // Ids are read from DataContainer once, at construction, and the role is Student
            // unless a caller changes userType before serializing.
            userGid = DataContainer.accountGid();
            zcClassGid = DataContainer.zcClassGid();
            userType = ESenderType.Student;
        }
    }
}
