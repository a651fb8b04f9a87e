/*
 * String names for the item-click and sign-in broadcasts.
 */
package com.zc.szoomclass.DataManager.DataModel;

public class BroadcastPara {
    public static String CLICKITEM = "ClickItem";
    public static String SIGNIN = "SignIn";
}
