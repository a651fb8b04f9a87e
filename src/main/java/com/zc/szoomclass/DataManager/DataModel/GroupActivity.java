/*
 * Models a group activity with its list of groups and offers lookups over them by group gid or by
 * member gid. Each lookup scans groupList in order and stops at the first match.
 */
package com.zc.szoomclass.DataManager.DataModel;

import com.google.gson.annotations.SerializedName;
import com.zc.kmkit.util.KMString;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity {
    @SerializedName("gid")
    public String gid;
    @SerializedName("can_stu_manage")
    public boolean canStuManage;
    @SerializedName("name")
    public String title;
    @SerializedName("task_gid")
    public String taskGid;
    @SerializedName("class_gid")
    public String zcClassGid;
    @SerializedName("course_gid")
    public String courseGid;

    @SerializedName("group_list")
    public List<Group> groupList = new ArrayList<>();

    /**
     * Returns false at once for a gid that KMString.isNullOrEmpty rejects, otherwise true if any
     * group's gid equals it.
     */
    public boolean isContainGroup(String groupGid) {
        if (KMString.isNullOrEmpty(groupGid)) return false;
        boolean containGroup = false;
        for (Group group : this.groupList) {
            if (group.gid.equals(groupGid)) {
                containGroup = true;
                break;
            }
        }
        return containGroup;
    }

    /**
     * Returns the index of the first group with that gid, or -1 if none matches, e.g. gids [a, b,
     * c] and 'b' give 1.
     */
    public int positionForGroup(String groupGid) {
        int index = -1;
        for (int i = 0; i < this.groupList.size(); i++) {
            if (this.groupList.get(i).gid.equals(groupGid)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public boolean isGroupMemberForUserGid(String userGid) {
        boolean isGroupMember = false;
        for (Group group : this.groupList) {
            for (GroupMember member : group.memberList) {
                if (member.gid.equals(userGid)) {
                    isGroupMember = true;
                    break;
                }
            }
            // The inner break leaves only the member loop, so this check is what stops the scan
            // over groups.
            if (isGroupMember) break;
        }

        return isGroupMember;
    }

    /**
     * Returns the first group that lists memberGid, or null when none does.
     */
    public Group groupForMemberGid(String memberGid) {
        Group userLocalGroup = null;
        for (Group group : this.groupList) {
            for (GroupMember member : group.memberList) {
                if (member.gid.equals(memberGid)) {
                    userLocalGroup = group;
                    break;
                }
            }
            if (userLocalGroup != null) break;
        }

        return userLocalGroup;
    }
}
