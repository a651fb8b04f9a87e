/*
 * Holds the signed-in account, the grade and subject list and the server addresses in one instance
 * created when the class is first used. The constructor reads the stored addresses from
 * ZCSharedPreferences and copies the host address into ZCRestClient.BaseUrl. updateZCHostAddress
 * keeps the field, that base URL and storage in step. The static helpers read fields of sAccount
 * directly, so an account must be set before any of them is called.
 */
package com.zc.szoomclass.DataManager.Manager;

import android.content.SharedPreferences;

import com.zc.szoomclass.DataManager.DataModel.Grade;
import com.zc.szoomclass.DataManager.DataModel.Student;
import com.zc.szoomclass.DataManager.DataModel.ZCClass;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据容器
 */
public class DataContainer {

    private static DataContainer ourInstance = new DataContainer();

    public static DataContainer getInstance() {
        return ourInstance;
    }

    public String zcHostAddress;
    public String zcInnerAddress;
    public String zcOuterAddress;
    public String inIAAddress;
    public String outIAAddress;

    // 自己的账号
    public Student sAccount;

    // 年级与科目列表
    public List<Grade> gradeSubjectList = new ArrayList<Grade>();

    private DataContainer() {
        loadZCAddress();
    }

    /**
     * 获取当前存储的地址
     */
    public void loadZCAddress() {
        // Each key missing from storage yields null, and BaseUrl then becomes null as well.
        SharedPreferences preferences = ZCSharedPreferences.getInstance().preferences;

        zcHostAddress = preferences.getString("UserDefault_ZCHostAddress", null);
        zcInnerAddress = preferences.getString("UserDefault_ZCInnerAddress", null);
        zcOuterAddress = preferences.getString("UserDefault_ZCOuterAddress", null);

        inIAAddress = preferences.getString("UserDefault_ZCInIAAddress", null);
        outIAAddress = preferences.getString("UserDefault_ZCOutIAAddress", null);

        ZCRestClient.BaseUrl = zcHostAddress;
    }

    /**
     * 更新ZC域名
     * @param address 地址
     */
    public void updateZCHostAddress(String address){
        if (address != null){
            zcHostAddress = address;
            ZCRestClient.BaseUrl = zcHostAddress;
            // commit writes synchronously; a null address is ignored and leaves every value as it
            // was.
            ZCSharedPreferences.getInstance().preferences.edit().putString("UserDefault_ZCHostAddress", address).commit();
        }
    }

    /**
     * 内网地址是否可用
     * @return 是否可用
     */
    public boolean isInnerHostAddrAvailable() {
        // Requires zcHostAddress to be non-null; returns true only when the current host equals
        // the stored inner address.
        if (zcHostAddress.equals(zcInnerAddress)) {
            return true;
        }
        return false;
    }

    /**
     * 设置年级列表
     * @param grades 年级列表
     */
    public void setGradeSubjectList(List<Grade> grades) {
        // Copies into the existing list instead of replacing it, so lists already returned by
        // gradeSubjects() see the new grades.
        gradeSubjectList.clear();
        gradeSubjectList.addAll(grades);
    }

    // 账户gid
    public static String accountGid() {
        return getInstance().sAccount.gid;
    }

    // 账户所有班级gid
    public static StringBuilder getClassList(){
        StringBuilder classListStr = new StringBuilder();

        List<ZCClass> classList = getInstance().sAccount.classList;
        // Joins class gids with commas and no trailing one: gids a, b, c become "a,b,c", and an
        // empty class list gives an empty builder.
        for(int i = 0, len = classList.size(); i < len; i++) {
            ZCClass zcc = classList.get(i);
            classListStr.append(zcc.gid);

            if(i < len - 1) {
                classListStr.append(",");
            }
        }

        return classListStr;
    }

    // 学校gid
    public static String schoolGid() {
        return getInstance().sAccount.school.gid;
    }

    // 账户的zcclass
    public static String zcClassGid() {
        return getInstance().sAccount.zcClass.gid;
    }

    // 账户的真实名字（用于显示）
    public static String accountRealName() {
        return getInstance().sAccount.realName;
    }

    // 年级和与年级关系的学科列表
    public static List<Grade> gradeSubjects() {
        return getInstance().gradeSubjectList;
    }
}
