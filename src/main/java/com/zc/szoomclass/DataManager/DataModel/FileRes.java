/*
 * Describes a file attachment on the server and maps its extension to a display name, an icon
 * resource and category checks. fileTypeNameForExt and fileTypeImageForExt are static so callers
 * without a FileRes can use them; the instance methods pass ext through. localSaveFilePath builds
 * where the file sits in a local cache directory from the last segment of its server path. The
 * category checks keep their own extension lists, which differ from the lists in the two mappers,
 * e.g. caf counts as audio but is named 'caf格式' and gets the unknown icon.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zc.szoomclass.R;

import java.io.File;

public class FileRes implements Parcelable {
    public String gid;
    public String name;
    public String path;
    /**
     * Compared case-insensitively: every method that reads it lowercases it first, so 'PDF' and
     * 'pdf' behave alike.
     */
    public String ext;
    public String createDate;
    public String formatCreateDate;

    public String fileTypeName() {
        return FileRes.fileTypeNameForExt(this.ext);
    }

    public int fileTypeImage() {
        return FileRes.fileTypeImageForExt(this.ext);
    }

    /**
     * Returns null for a null ext, otherwise a Chinese label: known families get a fixed name,
     * while images, audio and video prefix the lowercased extension, e.g. 'JPG' gives 'jpg图片'. Any
     * other non-empty extension gives itself plus '格式', e.g. 'zip' gives 'zip格式', and an empty
     * extension matches no branch and keeps the default '未知格式'.
     */
    public static String fileTypeNameForExt(String ext) {
        if (ext == null)
            return null;
        // Lowercasing with the default locale before the equals chain lets 'DOCX' reach the docx
        // branch.
        String fileExtName = ext.toLowerCase();
        String fileTypeName = "未知格式";
        //Word文档
        if (fileExtName.equals("doc") || fileExtName.equals("docx")) {
            fileTypeName = "Word文档";
        }
        //Excel文档
        else if (fileExtName.equals("xls") || fileExtName.equals("xlsx")) {
            fileTypeName = "Excel文档";
        }
        //pdf文档
        else if (fileExtName.equals("pdf")) {
            fileTypeName = "PDF文档";
        }
        //PPT文档
        else if (fileExtName.equals("ppt") || fileExtName.equals("pptx")) {
            fileTypeName = "PPT文稿";
        }
        //Ibooks电子书
        else if (fileExtName.equals("ibooks")) {
            fileTypeName = "iBooks电子书";
        }
        //HTML网页文件
        else if (fileExtName.equals("html")) {
            fileTypeName = "网页";
        }
        //TXT文本文件
        else if (fileExtName.equals("txt")) {
            fileTypeName = "TXT文档";
        }
        //苹果Keynote
        else if (fileExtName.equals("key")) {
            fileTypeName = "Keynote文稿";
        }
        //苹果Numbers
        else if (fileExtName.equals("numbers")) {
            fileTypeName = "Numbers文档";
        }
        //苹果Pages
        else if (fileExtName.equals("pages")) {
            fileTypeName = "Pages文档";
        }
        //图片文件
        else if (fileExtName.equals("png") || fileExtName.equals("jpg") || fileExtName.equals
                ("jpeg") || fileExtName.equals("gif") || fileExtName.equals("bmp")) {
            fileTypeName = fileExtName + "图片";
        }
        //音频文件
        else if (fileExtName.equals("aiff") || fileExtName.equals("m4a") || fileExtName
                .equals("mp3") || fileExtName.equals("ogg") || fileExtName.equals("wma") ||
                fileExtName.equals("aac")) {
            fileTypeName = fileExtName + "音频";
        }
        //视频文件
        else if (fileExtName.equals("mp4") || fileExtName.equals("mpeg") || fileExtName.equals
                ("mov") || fileExtName.equals("m4v") || fileExtName.equals("wmv") || fileExtName
                .equals("avi") || fileExtName.equals("mkv") || fileExtName.equals("mpg") ||
                fileExtName.equals("flv") || fileExtName.equals("f4v")) {
            fileTypeName = fileExtName + "视频";
        }
        //其他格式
        else if (fileExtName.length() > 0) {
            fileTypeName = fileExtName + "格式";
        }
        return fileTypeName;
    }

    /**
     * Returns an R.mipmap icon id per extension family; null, empty and unlisted extensions all
     * end at attach_unknow.
     */
    public static int fileTypeImageForExt(String ext) {
        if (ext == null) return R.mipmap.attach_unknow;
        String fileExtName = ext.toLowerCase();
        int fileTypeImage = R.mipmap.attach_unknow;
        if (fileExtName.equals("doc") || fileExtName.equals("docx")) {
            fileTypeImage = R.mipmap.attach_word;
        }
        //Excel文档
        else if (fileExtName.equals("xls") || fileExtName.equals("xlsx")) {
            fileTypeImage = R.mipmap.attach_excel;
        }
        //pdf文档
        else if (fileExtName.equals("pdf")) {
            fileTypeImage = R.mipmap.attach_pdf;
        }
        //PPT文档
        else if (fileExtName.equals("ppt") || fileExtName.equals("pptx")) {
            fileTypeImage = R.mipmap.attach_ppt;
        }
        //Ibooks电子书
        else if (fileExtName.equals("ibooks")) {
            fileTypeImage = R.mipmap.attach_ibooks;
        }
        //HTML网页文件
        else if (fileExtName.equals("html")) {
            fileTypeImage = R.mipmap.attach_links;
        }
        //TXT文本文件
        else if (fileExtName.equals("txt")) {
            fileTypeImage = R.mipmap.attach_text;
        }
        //苹果Keynote
        else if (fileExtName.equals("key")) {
            fileTypeImage = R.mipmap.attach_key;
        }
        //苹果Numbers
        else if (fileExtName.equals("numbers")) {
            fileTypeImage = R.mipmap.attach_numbers;
        }
        //苹果Pages
        else if (fileExtName.equals("pages")) {
            fileTypeImage = R.mipmap.attach_pages;
        }
        //图片文件
        else if (fileExtName.equals("png") || fileExtName.equals("jpg") || fileExtName.equals
                ("jpeg") || fileExtName.equals("gif") || fileExtName.equals("bmp")) {
            fileTypeImage = R.mipmap.attach_image;
        }
        //音频文件
        else if (fileExtName.equals("aiff") || fileExtName.equals("m4a") || fileExtName.equals
                ("mp3") || fileExtName.equals("ogg") || fileExtName.equals("wma") || fileExtName
                .equals("aac")) {
            fileTypeImage = R.mipmap.attach_audio;
        }
        //视频文件
        else if (fileExtName.equals("mp4") || fileExtName.equals("mpeg") || fileExtName.equals
                ("mov") || fileExtName.equals("m4v") || fileExtName.equals("wmv") || fileExtName
                .equals("avi") || fileExtName.equals("mkv") || fileExtName.equals("mpg") ||
                fileExtName.equals("flv") || fileExtName.equals("f4v")) {
            fileTypeImage = R.mipmap.attach_video;
        }
        //其他格式
        else if (fileExtName.length() > 0) {
            // Assigns the same icon as the default, so this branch leaves the result unchanged.
            fileTypeImage = R.mipmap.attach_unknow;
        }
        return fileTypeImage;
    }

    /**
     * Requires ext to be set; matches the same five image extensions as the two mappers.
     */
    public boolean isImageFile() {
        String fileExtName = this.ext.toLowerCase();
        return fileExtName.equals("png") || fileExtName.equals("jpg") || fileExtName.equals
                ("jpeg") || fileExtName.equals("gif") || fileExtName.equals("bmp");
    }

    /**
     * Requires ext to be set; besides the mappers' six audio extensions it also accepts caf.
     */
    public boolean isAudioFile() {
        String fileExtName = this.ext.toLowerCase();
        return fileExtName.equals("aiff") || fileExtName.equals("m4a") || fileExtName.equals
                ("mp3") || fileExtName.equals("ogg") || fileExtName.equals("wma") || fileExtName
                .equals("caf") || fileExtName.equals("aac");
    }

    /**
     * Only mp4 and 3gp count, a narrower set than the mappers' video list, which has no 3gp.
     */
    public boolean isGeneralVideo() {
        String fileExtName = this.ext.toLowerCase();
        return fileExtName.equals("mp4") || fileExtName.equals("3gp");
    }

    /**
     * Counts pdf and pps as office files alongside the Word, Excel and PowerPoint extensions; pps
     * has no branch in the mappers.
     */
    public boolean isOfficeFile() {
        String fileExtName = this.ext.toLowerCase();
        return fileExtName.equals("doc") || fileExtName.equals("docx") || fileExtName.equals("xls") || fileExtName.equals("xlsx") || fileExtName
                .equals("pdf") || fileExtName.equals("ppt") || fileExtName.equals("pps") || fileExtName.equals("pptx");
    }

    /**
     * Keeps the text after the last '/' of path, e.g. cacheDir '/cache' and path 'res/doc/a.pdf'
     * give '/cache/a.pdf'; a path with no '/' gives lastIndexOf -1, so the whole path is kept.
     * Server paths that share a final segment map to the same local file. Requires path to be set,
     * and logs the same string before returning it.
     */
    public String localSaveFilePath(String cacheDir) {
        Log.e("zoomclasslog", "要打开的文件路径为" + cacheDir + File.separator + this.path.substring(this.path.lastIndexOf("/") + 1));
        return cacheDir + File.separator + this.path.substring(this.path.lastIndexOf("/") + 1);
    }

    /**
     * Same derivation as the instance overload but for any server path, so callers can work out
     * the cache location without a FileRes.
     */
    public static String localSaveFilePath(String cacheDir, String serverPath) {
        return cacheDir + File.separator + serverPath.substring(serverPath.lastIndexOf("/") + 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor field for field and in the same order.
        dest.writeString(this.gid);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.ext);
        dest.writeString(this.createDate);
        dest.writeString(this.formatCreateDate);
    }

    public FileRes() {
    }

    protected FileRes(Parcel in) {
        this.gid = in.readString();
        this.name = in.readString();
        this.path = in.readString();
        this.ext = in.readString();
        this.createDate = in.readString();
        this.formatCreateDate = in.readString();
    }

    /**
     * The framework looks up CREATOR to rebuild a FileRes from a Parcel.
     */
    public static final Creator<FileRes> CREATOR = new Creator<FileRes>() {
        @Override
        public FileRes createFromParcel(Parcel source) {
            return new FileRes(source);
        }

        @Override
        public FileRes[] newArray(int size) {
            return new FileRes[size];
        }
    };
}
