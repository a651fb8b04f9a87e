/*
 * Holds compile-time settings shared across the app: the central service URL, the IA engine host
 * and port, the log tag, and the account re-verification interval.
 */
package com.zc.szoomclass.Include;

public class ZCConfig {

    public static final String ZCCenterAddress = "http://api.edu-center.example";

    public static final String IAEngineHostAddress = "203.0.113.84";
    public static final int IAEngineHostPort = 7878;

    public static final String LogTag = "zoomclasslog";
    public static final int TimeInterval_AccountVerify = 2952000;//两次账号信息验证的时间间隔

}
