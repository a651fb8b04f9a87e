/*
 * Defines the socket message types and their integer wire codes, from -1 for NoAction through 8
 * for ChooseGroup, each constant built from the previous one plus one. toInt and the static
 * valueOf(int) are hand-written inverse switches over those same codes, and EMessageTypeAdapter
 * uses them to write and read the messagetype field, so both switches must be changed together
 * when a constant is added.
 */
package com.zc.szoomclass.Network.Engine.Enum;

import com.zc.szoomclass.Enum.IEnum;

/**
 * Socket消息类型
 */
public enum EMessageType implements IEnum {

    /*
    客户端接收不到此类消息
     */
    NoAction(-1),
    /*
    上线操作
     */
    NotifyOnline(0),
    /*
    下线操作
     */
    NotifyOffline(NotifyOnline.getValue() + 1),
    /*
    踢人
     */
    NotifyKickOut(NotifyOffline.getValue() + 1),
    /*
    登录
     */
    SignIn(NotifyKickOut.getValue() + 1),
    /*
    发送心跳
     */
    Heartbeat(SignIn.getValue() + 1),
    /*
    获取顺课账号列表
     */
    GetOnLineUsers(Heartbeat.getValue() + 1),
    /*
    转发消息
     */
    Forward(GetOnLineUsers.getValue() + 1),
    /*
    加入班级
     */
    JoinClass(Forward.getValue() + 1),
    /*
    选择小组
     */
    ChooseGroup(JoinClass.getValue() + 1),



    ;

    /**
     * Shared by every user of the constant, since enum constants are single instances; setValue
     * changes what getValue returns but not the codes produced by toInt or accepted by
     * valueOf(int).
     */
    private int value;

    private EMessageType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public void setValue(int value) {
        this.value = value;
    }

    public int toInt() {
        // Starts at -1 so the result matches NoAction's code; each case returns the literal that
        // the constructor chain also assigns, for example Heartbeat is SignIn's 3 plus one, giving
        // 4.
        int _value = -1;
        switch (this) {
            case NoAction:
                _value = -1;
                break;
            case NotifyOnline:
                _value = 0;
                break;
            case NotifyOffline:
                _value = 1;
                break;
            case NotifyKickOut:
                _value = 2;
                break;
            case SignIn:
                _value = 3;
                break;
            case Heartbeat:
                _value = 4;
                break;
            case GetOnLineUsers:
                _value = 5;
                break;
            case Forward:
                _value = 6;
                break;
            case JoinClass:
                _value = 7;
                break;
            case ChooseGroup:
                _value = 8;
                break;

        }
        return _value;
    }

    /**
     * Overloads Enum.valueOf(String). Any code outside -1..8 gives null rather than an exception.
     */
    public static EMessageType valueOf(int value) {
        EMessageType _value = null;

        // Each case mirrors one in toInt, so valueOf(x.toInt()) returns x for every constant.
        switch (value) {
            case -1:
                _value = NoAction;
                break;
            case 0:
                _value = NotifyOnline;
                break;
            case 1:
                _value = NotifyOffline;
                break;
            case 2:
                _value = NotifyKickOut;
                break;
            case 3:
                _value = SignIn;
                break;
            case 4:
                _value = Heartbeat;
                break;
            case 5:
                _value = GetOnLineUsers;
                break;
            case 6:
                _value = Forward;
                break;
            case 7:
                _value = JoinClass;
                break;
            case 8:
                _value = ChooseGroup;
                break;
        }

        return _value;
    }
}
