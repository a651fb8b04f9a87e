/*
 * Shared constants for the IA socket protocol: timeouts, the JSON key names of the message
 * envelope and its data object, and a notification name.
 */
package com.zc.szoomclass.Network.Engine.Agent;

public class IAConstDef {

    /**
     * Both timeouts are written as seconds times 1000. IAEngine passes SOCKET_TIMEOUT to the
     * socket as its connection timeout.
     */
    static public final int SOCKET_READ_TIMEOUT = 15 * 1000;
    static public final int SOCKET_TIMEOUT = 3 * 1000;

    /**
     * These keys make up the outer envelope of every message: its id, its type and the nested data
     * object. The data object may carry a result entry.
     */
    static public final String Key_MessageId = "messageid";
    static public final String Key_MessageType = "messagetype";
    static public final String Key_DataDict = "data";
    static public final String Key_DataDictResult = "result";

    /**
     * The remaining keys name fields inside the data object, covering users, groups, classes,
     * questions, resources and screen images.
     */
    static public final String Key_DataDictUserId = "userid";
    static public final String Key_DataDictUserType = "usertype";

    static public final String Key_DataDictGroupId = "groupid";
    static public final String Key_DataDictGroupName = "groupname";

    static public final String Key_DataDictPageIndex = "pageindex";

    static public final String Key_DataDictClassId = "classid";

    static public final String Key_DataDictAnswer = "answer";
    static public final String Key_DataDictArea = "area";
    static public final String Key_DataDictRecipientId = "recipientid";
    static public final String Key_DataDictRecipientList = "recipientlist";
    static public final String Key_DataDictQuestion = "question";

    /**
     * This key carries the action code of Forward messages. IAEngine passes it to IARecvManager.
     */
    static public final String Key_DataDictActionCode = "actioncode";


    static public final String Key_DataDictResource = "resource";
    static public final String Key_DataDictResourceId = "resourceid";

    static public final String Key_DataDictPackageId = "packageid";

    static public final String Key_DataDictOnlineUserList = "onlineuserlist";
    static public final String Key_DataDictIndexInGroup = "indexingroup";

    static public final String Key_DataDictScreenImageData = "screenimagedata";


    /**
     * Name of the notification that signals a move into class.
     */
    static public final String Notify_GotoClass = "Notify_GotoClass";


}
