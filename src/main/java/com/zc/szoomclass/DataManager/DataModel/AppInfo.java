/*
 * Describes an app entry that Gson fills from JSON and that Android components can pass to each
 * other as a Parcelable. writeToParcel writes the six strings in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 应用信息
 */
public class AppInfo implements Parcelable {
    public String gid;
    @SerializedName("appid")
    public String appId;
    @SerializedName("name")
    public String appName;
    @SerializedName("url_scheme")
    public String urlScheme;
    @SerializedName("icon")
    public String iconUrl;
    public String downloadUrl;

    public AppInfo() {
    }

    /**
     * Reads must follow the order in writeToParcel exactly; swapping two lines silently swaps the
     * two field values.
     */
    protected AppInfo(Parcel in) {
        gid = in.readString();
        appId = in.readString();
        appName = in.readString();
        urlScheme = in.readString();
        iconUrl = in.readString();
        downloadUrl = in.readString();
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gid);
        dest.writeString(appId);
        dest.writeString(appName);
        dest.writeString(urlScheme);
        dest.writeString(iconUrl);
        dest.writeString(downloadUrl);
    }
}
