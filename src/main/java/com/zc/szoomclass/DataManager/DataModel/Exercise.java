/*
 * Describes one exercise as Gson parses it from the server, and keeps answers in a form that
 * depends on the exercise type. filterAnswer reads type together with answer or choiceOptionList
 * and fills choiceAnsOptionGids, blankAns, judgeAns or essayAns, so those fields hold data only
 * after it has run on a parsed object. typeName maps the type to a display label. Parceling writes
 * the raw and derived fields alike, plus the nested subject, grade and course-structure objects,
 * so an unparceled copy keeps the derived answers.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zc.szoomclass.Enum.EExerciseType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Exercise implements Parcelable {
    public String gid;
    public EExerciseType type;
    @SerializedName("diffculty")
    public int degree;
    @SerializedName("content")
    public String title;
    @SerializedName("image_url")
    public String imgUrl;
    @SerializedName("audio_url")
    public String audioUrl;
    @SerializedName("created_on")
    public String createDate;
    public String formatCreateDate;
    @SerializedName("score")
    public float score;

    @SerializedName("options")
    public List<EChoiceOption> choiceOptionList = new ArrayList<>();

    //这里answer字段对各类型练习意义不同
    //    填空题->||*分割字符串
    //    判断题->整数
    //    简答题->简答答案
    @SerializedName("answer")
    public String answer;
    public List<String> choiceAnsOptionGids = new ArrayList<>();
    public List<String> blankAns = new ArrayList<>();
    public String essayAns;
    /**
     * Starts at 0 and changes only when filterAnswer parses a non-null answer for a Judge
     * exercise.
     */
    public int judgeAns;

    @SerializedName("analysis")
    public String analysis;
    @SerializedName("parse_video")
    public String parseVideo;
    @SerializedName("subject")
    public Subject subject;
    @SerializedName("grade")
    public Grade grade;
    @SerializedName("kc")
    public KCourse kCourse;
    @SerializedName("kcn")
    public KCNode kcNode;
    @SerializedName("kcp")
    public KCPoint kcPoint;

    //是否已加载练习详情
    public boolean haveLoadDetail;

    /**
     * Requires type to be set; only the branch for the current type writes its target field, and
     * the other derived fields keep what they held.
     */
    public void filterAnswer() {
        switch (this.type) {
            case ChoiceSingleAns:
            case ChoiceMultiAns:
                //选择题：
                //收集正确选项的gid
                this.choiceAnsOptionGids.clear();
                // Keeps option order, e.g. options A (right), B, C (right) give [A.gid, C.gid];
                // the clear above means a repeated call adds no duplicates.
                for (EChoiceOption option : this.choiceOptionList) {
                    if (option.isRight) {
                        this.choiceAnsOptionGids.add(option.gid);
                    }
                }
                break;
            case Blank:
                //填空题：
                //服务端返回答案字符串，根据||*分割字符串
                this.blankAns.clear();
                // The regex matches the literal characters ||*, so 'x||*y||*z' becomes [x, y, z];
                // String.split drops trailing empty pieces, so 'x||*' gives [x].
                if (this.answer != null)
                    this.blankAns.addAll(Arrays.asList(this.answer.split("\\|\\|\\*")));
                break;
            // An answer such as "1" gives judgeAns 1; text that is not an integer makes
            // Integer.parseInt throw NumberFormatException out of filterAnswer.
            case Judge:
                //判断题：
                //答案解析为整数
                if (this.answer != null)
                    this.judgeAns = Integer.parseInt(this.answer);
                break;
            // Copies the reference as is, so a null answer leaves essayAns null.
            case Essay:
                //简答题
                this.essayAns = this.answer;
                break;
            default:
                break;
        }
    }

    /**
     * Returns the Chinese label for the five listed types and null for any other constant.
     */
    public String typeName() {
        String typeName = null;
        switch (this.type) {
            case ChoiceSingleAns:
                typeName = "单选题";
                break;
            case ChoiceMultiAns:
                typeName = "多选题";
                break;
            case Blank:
                typeName = "填空题";
                break;
            case Judge:
                typeName = "判断题";
                break;
            case Essay:
                typeName = "简答题";
                break;
        }
        return typeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        // The enum travels as its ordinal, with -1 for null; the reader indexes
        // EExerciseType.values() with it, so both sides depend on the same constant order.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.degree);
        dest.writeString(this.title);
        dest.writeString(this.imgUrl);
        dest.writeString(this.audioUrl);
        dest.writeString(this.createDate);
        dest.writeString(this.formatCreateDate);
        dest.writeFloat(this.score);
        // writeList records each element's class, so readList can rebuild the options with the
        // EChoiceOption class loader.
        dest.writeList(this.choiceOptionList);
        dest.writeString(this.answer);
        dest.writeStringList(this.choiceAnsOptionGids);
        dest.writeStringList(this.blankAns);
        dest.writeString(this.essayAns);
        dest.writeInt(this.judgeAns);
        dest.writeString(this.analysis);
        dest.writeString(this.parseVideo);
        dest.writeParcelable(this.subject, flags);
        dest.writeParcelable(this.grade, flags);
        dest.writeParcelable(this.kCourse, flags);
        dest.writeParcelable(this.kcNode, flags);
        dest.writeParcelable(this.kcPoint, flags);
        // The boolean travels as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.haveLoadDetail ? (byte) 1 : (byte) 0);
    }

    public Exercise() {
    }

    protected Exercise(Parcel in) {
        this.gid = in.readString();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : EExerciseType.values()[tmpType];
        this.degree = in.readInt();
        this.title = in.readString();
        this.imgUrl = in.readString();
        this.audioUrl = in.readString();
        this.createDate = in.readString();
        this.formatCreateDate = in.readString();
        this.score = in.readFloat();
        this.choiceOptionList = new ArrayList<EChoiceOption>();
        in.readList(this.choiceOptionList, EChoiceOption.class.getClassLoader());
        this.answer = in.readString();
        // createStringArrayList replaces the default lists, so these fields match what
        // writeStringList wrote, including null.
        this.choiceAnsOptionGids = in.createStringArrayList();
        this.blankAns = in.createStringArrayList();
        this.essayAns = in.readString();
        this.judgeAns = in.readInt();
        this.analysis = in.readString();
        this.parseVideo = in.readString();
        this.subject = in.readParcelable(Subject.class.getClassLoader());
        this.grade = in.readParcelable(Grade.class.getClassLoader());
        this.kCourse = in.readParcelable(KCourse.class.getClassLoader());
        this.kcNode = in.readParcelable(KCNode.class.getClassLoader());
        this.kcPoint = in.readParcelable(KCPoint.class.getClassLoader());
        this.haveLoadDetail = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Exercise> CREATOR = new Parcelable.Creator<Exercise>() {
        @Override
        public Exercise createFromParcel(Parcel source) {
            return new Exercise(source);
        }

        @Override
        public Exercise[] newArray(int size) {
            return new Exercise[size];
        }
    };
}
