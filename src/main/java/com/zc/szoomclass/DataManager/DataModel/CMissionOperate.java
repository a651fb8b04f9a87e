/*
 * Gson-mapped record of a student's task in a class and whether it is locked; the JSON key
 * task_gid fills missionGid.
 */
package com.zc.szoomclass.DataManager.DataModel;

import com.google.gson.annotations.SerializedName;

public class CMissionOperate {
    @SerializedName("gid")public String gid;
    @SerializedName("class_gid")public String classGid;
    @SerializedName("stu_gid")public String stuGid;
    @SerializedName("task_gid")public String missionGid;
    @SerializedName("is_locked")public boolean isLocked;

}
