package com.elnerel.jinxiang.common.constants;

/**
 * WeChat ids and secrets; StartActivity fills them from the server's third-party profile.
 */
public class Constant {
    public static String APP_ID = "";
    public static String SECRET = "";
    public static String LoginID = "";
    public static String LoginSecret = "";
}
