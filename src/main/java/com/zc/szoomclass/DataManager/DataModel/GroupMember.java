/*
 * Pairs a group member's gid and name with the class Member that setStuMember looks up in the
 * current class.
 */
package com.zc.szoomclass.DataManager.DataModel;

import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;

public class GroupMember {
    public String gid;
    public String name;

    public Member member;

    public void setStuMember() {
        this.member = CRoomDataManager.getInstance().curZCClass.getMemberStudent(this.gid);
    }
}
