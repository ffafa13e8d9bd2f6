package com.welverel.yuemimi.api;

/**
 * The back end's addresses. HOST comes from the system property yuemimi.host when it is set.
 */
public class HttpAPI {

    public static final String HOST = System.getProperty("yuemimi.host", "http://localhost:8080/");

    public static final String SPLASH = HOST + "api/splash";
    public static final String MY_INFO = HOST + "api/user/info";
    public static final String WEB_CACHE = HOST + "api/web/version";
    public static final String CAPTCHA_CODE = HOST + "api/captcha";
    public static final String VERIFY_CODE = HOST + "api/sms/code";
    public static final String SET_WALLET_PASSWORD = HOST + "api/wallet/password";
    public static final String WITH_DRAW = HOST + "api/wallet/withdraw";
    public static final String WEIXIN_LOGIN = HOST + "api/weixin/login";
}
