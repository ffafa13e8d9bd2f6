package com.welverel.yuemimi.wxapi;

/**
 * The app's ids at WeChat and QQ: placeholders, to be set to the ids issued for this app.
 */
public class Constant {

    public static final String WECHAT_APPID = "wx0000000000000000";
    public static final String QQ_APPID = "1000000000";
}
