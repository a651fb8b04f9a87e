/*
 * Models a student group from JSON with its members and evaluations, and answers whether a user
 * belongs to it.
 */
package com.zc.szoomclass.DataManager.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Group {
    @SerializedName("gid")
    public String gid;
    @SerializedName("name")
    public String name;
    @SerializedName("leader_gid")
    public String leaderGid;
    public String leaderName;

    @SerializedName("students")
    public List<GroupMember> memberList = new ArrayList<>();

    @SerializedName("degree_list")
    public List<GroupEvaluate> degreeList = new ArrayList<>();
    @SerializedName("comment_list")
    public List<GroupEvaluate> commentList = new ArrayList<>();

    public String classGid;
    public String stuGroupGid;

    /**
     * Links each member to its class Member through GroupMember.setStuMember, so it must run after
     * CRoomDataManager's current class is set.
     */
    public void processGroupMember() {
        for (GroupMember groupMember : memberList) {
            groupMember.setStuMember();
        }
    }

    /**
     * Returns true at the first member whose gid equals userGid, and false for an empty member
     * list.
     */
    public boolean isGroupMemberForUserGid(String userGid) {
        boolean isGroupMember = false;
        for (GroupMember member : this.memberList) {
            if (member.gid.equals(userGid)) {
                isGroupMember = true;
                break;
            }
        }

        return isGroupMember;
    }
}
