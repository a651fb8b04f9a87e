/*
 * Holds one evaluation entry that Gson reads from JSON: its type, a degree, a comment, and the
 * gid, name and account type of the user who gave it.
 */
package com.zc.szoomclass.DataManager.DataModel;

import com.google.gson.annotations.SerializedName;
import com.zc.szoomclass.Enum.EAccountType;
import com.zc.szoomclass.Enum.EShareResEvaluateType;

public class GroupEvaluate {
    public String gid;
    @SerializedName("type")
    public EShareResEvaluateType type;
    @SerializedName("degree")
    public int degree;
    @SerializedName("comment")
    public String comment;

    @SerializedName("user_gid")
    public String userGid;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_type")
    public EAccountType userType;
}
