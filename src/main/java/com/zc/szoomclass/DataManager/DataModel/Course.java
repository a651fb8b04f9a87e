/*
 * Holds a course deserialized by Gson, with its teacher, publishing, term and grade details plus
 * its missions. handleProperty runs after parsing to derive formatPublishDate and to let
 * publishClass process its own data. setExtendProperties merges in detail fields from a second
 * Course, and getMission finds a loaded mission by gid.
 */
package com.zc.szoomclass.DataManager.DataModel;

import com.google.gson.annotations.SerializedName;
import com.zc.kmkit.util.KMDate;
import com.zc.szoomclass.Enum.EGenderType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Course {

    @SerializedName("kcp")public KCPoint kcPoint;

    @SerializedName("kcn")public KCNode kcNode;

    @SerializedName("kc")public KCourse kCourse;

    public String title;

    public String desc;

    @SerializedName("cover_img")
    public String coverImg;

    public String gid;

    @SerializedName("tea_gid")
    public String teaGid;

    @SerializedName("tea_name")public String teaName;

    @SerializedName("tea_gender")public EGenderType teaGender;

    @SerializedName("tea_avatar")public String teaAvatar;

    @SerializedName("publish_time")public String publishDate;

    /**
     * Display form of publishDate, set by handleProperty; it stays null if parsing fails.
     */
    public String formatPublishDate;

    @SerializedName("create_on")public String createDate;

    @SerializedName("xn")public XNYear xnYear;

    /**
     * Starts empty so getMission can loop before any missions are loaded.
     */
    public List<Mission> missionList=new ArrayList<>();

    @SerializedName("semester")public Semester semester;

    @SerializedName("subject")public Subject subject;

    @SerializedName("grade_list")
    public List<Grade> gradeList;

    @SerializedName("publish_class")public ZCClass publishClass;

    public boolean haveLoadExtendInfo;

    public void handleProperty(){
        try {
            // Any exception from parsing or formatting is caught and ignored, leaving
            // formatPublishDate as it was.
            Date date= KMDate.convertToDateForHM(publishDate);
            String str= KMDate.adaptDateStringHaveHM(date,false);
            formatPublishDate=str;
        }catch (Exception exception){

        }

        if (publishClass!=null){
            publishClass.handleProcessData();
        }

    }

    public Mission getMission(final String missionGid){
        for (Mission mission : missionList){
            // Returns the first match; a null missionGid matches nothing, so the method returns
            // null.
            if (mission.gid.equals(missionGid)){
                return mission;
            }
        }

        return null;
    }

    public void setExtendProperties(final Course course){
        // Copies only the extended fields, by reference, so lists such as gradeList are shared
        // with the source course.
        if (course==null) return;
        desc=course.desc;
        xnYear=course.xnYear;
        semester=course.semester;
        subject=course.subject;
        gradeList=course.gradeList;
        kCourse=course.kCourse;
        kcNode =course.kcNode;
        kcPoint=course.kcPoint;
    }
}
