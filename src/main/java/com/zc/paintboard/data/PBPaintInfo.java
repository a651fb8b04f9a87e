/*
 * Describes one paint board from the server JSON and links it to a local folder where its zip is
 * extracted. handleProperty names that folder after gid under PBFolderManager's base path, or
 * after a random UUID while gid is absent, and points infoPath at the folder's "info" file.
 * isAvailable keeps the extracted copy only if it is newer than updateDate. unCompressZipFile
 * fills the folder, and loadPageInfoFromDiskFile reads the info JSON into pageList. handleProperty
 * must set folderPath and infoPath, directly or through isAvailable, before unzipping or loading.
 */
package com.zc.paintboard.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zc.kmkit.file.KMFileUtil;
import com.zc.szoomclass.Network.HTTPMethod.BooleanTypeAdapter;
import com.zc.kmkit.util.KMDate;
import com.zc.kmkit.util.KMString;
import com.zc.kmkit.zip.KMZipUtil;
import com.zc.paintboard.utils.PBFolderManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PBPaintInfo implements Parcelable {

    //云端
    @SerializedName("gid")
    public String gid;
    @SerializedName("title")
    public String title;
    @SerializedName("create_on")
    public String createDate;
    @SerializedName("update_on")
    public String updateDate;
    @SerializedName("thumbnail")
    public String coverUrl;//封面URL
    @SerializedName("zip_path")
    public String zipPath;
    @SerializedName("is_shared")
    public boolean isShared;
    @SerializedName("user_gid")
    public String userGid;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_avatar")
    public String userAvatar;
    //本地
    public String folderPath;
    public String infoPath;
    public String formatCreateDate;
    public List<PBPaintPage> pageList;
    /**
     * Read from the info JSON's "device" key and copied into every page. It is not written to the
     * Parcel, so a restored instance has it null.
     */
    public String device;

    public PBPaintInfo() {
        pageList = new ArrayList<>();
    }

    /**
     * Example: a board with gid "g1" and a null folderPath first gets <base>/<uuid>;
     * updateFolderPath("g1") then moves it to <base>/g1 and deletes the UUID folder. A later call
     * finds the path unchanged and does nothing. A parse error in createDate is swallowed, leaving
     * formatCreateDate as it was.
     */
    public void handleProperty(Context context) {
        if (folderPath == null) {
            initFolderPath(context);
        }
        updateFolderPath(gid, context);
        try {
            if (createDate != null) {
                Date date = KMDate.convertToDate(createDate);
                formatCreateDate = KMDate.adaptDateString(date);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 先以随机名称分配一个临时画板文件夹
     */
    private void initFolderPath(Context context) {
        String uuid = UUID.randomUUID().toString();
        updateFolderPath(uuid, context);
    }

    /**
     * 针对 临时画板文件夹、服务端id 更新文件夹路径
     * 每个画板(id)分配删除一个存放目录
     */
    private void updateFolderPath(String pid, Context context) {
        if (pid == null || pid.length() == 0) return;
        // new File(name).getName() drops any directory part, so "a/b" yields "b" and is rejected,
        // as are "." and "..". Only a single plain segment may name the folder.
        if (!isSingleFolderName(pid)) return;
        String tempFolderPath = PBFolderManager.pbFolderPath(context) + File.separator + pid;
        // Only a change of target path triggers work. The old folder is deleted before switching,
        // so moving from the UUID folder to the gid folder discards anything stored there.
        if (!tempFolderPath.equals(folderPath)) {
            KMFileUtil.deleteFolderFile(folderPath, true);
            File file = new File(tempFolderPath);
            if (!file.exists()) {
                file.mkdir();
            }
            folderPath = tempFolderPath;
            infoPath = folderPath + File.separator + "info";
        }
    }

    private static boolean isSingleFolderName(String name) {
        return !name.equals(".") && !name.equals("..") && name.equals(new File(name).getName());
    }

    /**
     * 因为画板解压后的数据存放于folderPath下，那么只需删除该目录即可
     */
    public boolean isAvailable(Context context) {
        handleProperty(context);
        if (infoPath == null) return false;
        File infoFile = new File(infoPath);
        if (!infoFile.exists()) {
            return false;
        }
        //本地画板最后修改时间大于服务端画板更新时间
        boolean avaiable = false;
        try {
            File folderFile = new File(folderPath);
            // The folder's last-modified time is formatted to whole seconds and reparsed, which
            // drops milliseconds. For example, a folder touched at 10:00:05.900 against an
            // updateDate of 10:00:05 compares equal, counts as not newer, and the folder is
            // cleared. Any exception, such as an unparsable updateDate, returns false without
            // deleting anything.
            Date localDate = KMDate.convertToDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(folderFile.lastModified()));
            Date netDate = KMDate.convertToDate(updateDate);
            if (localDate.compareTo(netDate) > 0) {
                avaiable = true;
            } else {
                //服务端有更新时，删除画板目录下所有内容
                KMFileUtil.deleteFolderFile(folderPath, true);
            }
        } catch (Exception e) {
        }
        return avaiable;
    }

    /**
     * 从本地文件夹加载所有的页码信息
     */
    public void loadPageInfoFromDiskFile() {
        // Loads only while pageList is empty, so a second call keeps the pages already in memory.
        // infoPath must already be set by handleProperty.
        if (pageList.size() == 0) {
            String json = KMString.readFile(infoPath);
            // The registered adapters make "bgImgType" and "accessoryType" read as numbers through
            // the enums' valueOf(int), and send booleans through BooleanTypeAdapter.
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
            builder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
            builder.registerTypeAdapter(EPBAttachType.class, new EPBAttachTypeAdapter());
            builder.registerTypeAdapter(EPBBgType.class, new EPBBgTypeAdapter());
            Gson gson = builder.create();
            List<PBPaintPage> list = null;
            JsonObject element = (new JsonParser()).parse(json).getAsJsonObject();
            if (element != null) {
                list = gson.fromJson(element.get("pages"), new TypeToken<List<PBPaintPage>>() {
                }.getType());
            }
            device = gson.fromJson(element.get("device"), new TypeToken<String>() {
            }.getType());
            // Device is set first; handleProperty then turns each page's drawImgName and image
            // attachment names into paths under folderPath.
            for (PBPaintPage page : list) {
                page.setDevice(device);
            }
            for (PBPaintPage page : list) {
                page.handleProperty(folderPath);
            }
            pageList.clear();
            pageList.addAll(list);
        }
    }

    public void unCompressZipFile(String zipFilePath) {
        try {
            KMZipUtil.UnZipFolder(zipFilePath, folderPath);
        } catch (Exception e) {
            Log.d("pb", "unzip failed" + e);
        }
    }

    //获取本地压缩包文件路径
    public String localZipFilePath(String zipFolderPath) {
        // Keeps the text after the last "/" of zipPath, so "x/y/board.zip" gives
        // <zipFolderPath>/board.zip. A zipPath without "/" is used whole, since lastIndexOf
        // returns -1.
        return zipFolderPath + File.separator + zipPath.substring(zipPath.lastIndexOf("/") + 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeString(this.title);
        dest.writeString(this.createDate);
        dest.writeString(this.updateDate);
        dest.writeString(this.coverUrl);
        dest.writeString(this.zipPath);
        dest.writeByte(this.isShared ? (byte) 1 : (byte) 0);
        dest.writeString(this.userGid);
        dest.writeString(this.userName);
        dest.writeString(this.userAvatar);
        dest.writeString(this.folderPath);
        dest.writeString(this.infoPath);
        dest.writeString(this.formatCreateDate);
        dest.writeList(this.pageList);
    }

    protected PBPaintInfo(Parcel in) {
        this.gid = in.readString();
        this.title = in.readString();
        this.createDate = in.readString();
        this.updateDate = in.readString();
        this.coverUrl = in.readString();
        this.zipPath = in.readString();
        this.isShared = in.readByte() != 0;
        this.userGid = in.readString();
        this.userName = in.readString();
        this.userAvatar = in.readString();
        this.folderPath = in.readString();
        this.infoPath = in.readString();
        this.formatCreateDate = in.readString();
        this.pageList = new ArrayList<PBPaintPage>();
        in.readList(this.pageList, PBPaintPage.class.getClassLoader());
    }

    public static final Creator<PBPaintInfo> CREATOR = new Creator<PBPaintInfo>() {
        @Override
        public PBPaintInfo createFromParcel(Parcel source) {
            return new PBPaintInfo(source);
        }

        @Override
        public PBPaintInfo[] newArray(int size) {
            return new PBPaintInfo[size];
        }
    };
}
