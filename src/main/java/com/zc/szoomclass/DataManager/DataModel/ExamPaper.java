/*
 * Holds one exam paper that Gson reads from JSON, together with its exercises, and lets it pass
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor move the
 * same fields in the same order. CREATOR hands that constructor to the framework when a paper is
 * unparceled.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExamPaper implements Parcelable {
    @SerializedName("gid")
    public String gid;
    @SerializedName("name")
    public String name;
    @SerializedName("time")
    public int time;
    @SerializedName("max_ans_count")
    public int maxAnsCount;
    @SerializedName("create_on")
    public String createDate;
    public String formatCreateDate;
    public List<Exercise> exerciseList = new ArrayList<>();

    @SerializedName("ans_count")
    public int ansCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeString(this.name);
        dest.writeInt(this.time);
        dest.writeInt(this.maxAnsCount);
        dest.writeString(this.createDate);
        dest.writeString(this.formatCreateDate);
        // Must stay in step with the Parcel constructor: a field added, dropped or moved here has
        // to change there too.
        dest.writeList(this.exerciseList);
        dest.writeInt(this.ansCount);
    }

    public ExamPaper() {
    }

    protected ExamPaper(Parcel in) {
        this.gid = in.readString();
        this.name = in.readString();
        this.time = in.readInt();
        this.maxAnsCount = in.readInt();
        this.createDate = in.readString();
        this.formatCreateDate = in.readString();
        this.exerciseList = new ArrayList<Exercise>();
        // The Exercise class loader lets readList rebuild each Exercise element that writeList
        // stored.
        in.readList(this.exerciseList, Exercise.class.getClassLoader());
        this.ansCount = in.readInt();
    }

    public static final Parcelable.Creator<ExamPaper> CREATOR = new Parcelable.Creator<ExamPaper>() {
        @Override
        public ExamPaper createFromParcel(Parcel source) {
            return new ExamPaper(source);
        }

        @Override
        public ExamPaper[] newArray(int size) {
            return new ExamPaper[size];
        }
    };
}
