/* Stand-in for the ShareSDK WeChat friends platform name. */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
