/*
 * Carries the account verification record that Gson fills from the JSON keys in the SerializedName
 * annotations. saveVerifyInfo persists it to SharedPreferences under those same keys, storing the
 * enum fields as ordinal ints and the other fields as their own types.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.zc.szoomclass.Enum.EAccountType;
import com.zc.szoomclass.Enum.EGenderType;

public class AccountVerify {
    @SerializedName("user_gid")
    public String userGid;
    @SerializedName("real_name")
    public String realName;
    @SerializedName("gender")
    public EGenderType gender;
    @SerializedName("user_type")
    public EAccountType accountType;
    @SerializedName("school_name")
    public String schoolName;
    @SerializedName("platform_name")
    public String platformName;
    @SerializedName("outeraddr")
    public String outerAddr;
    @SerializedName("inneraddr")
    public String innerAddr;
    @SerializedName("outinteractaddr")
    public String outInteractAddr;
    @SerializedName("ininteractaddr")
    public String inInteractAddr;
    @SerializedName("is_available")
    public boolean isAvailable;

    public void setUserGid(String userGid){
        this.userGid=userGid;
    }

    public void loadLastVerifyInfo(SharedPreferences myPrefs) {

    }

    public void setRealName(String realName){
        this.realName=realName;
    }

    /**
     * 保存认证信息
     */
    public void saveVerifyInfo(SharedPreferences myPrefs) {
        // All puts are staged on this one editor and reach storage together at commit.
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putString("user_gid", userGid);
        // Enums are saved by ordinal, so reordering the EGenderType or EAccountType constants
        // changes what saved values mean; a null gender or accountType throws here.
        editor.putInt("gender", gender.ordinal());
        editor.putInt("user_type", accountType.ordinal());
        editor.putString("school_name", schoolName);
        editor.putString("platform_name", platformName);
        editor.putString("outeraddr", outerAddr);
        editor.putString("inneraddr", innerAddr);
        editor.putString("outinteractaddr", outInteractAddr);
        editor.putString("ininteractaddr", inInteractAddr);
        editor.putBoolean("is_available",isAvailable);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
