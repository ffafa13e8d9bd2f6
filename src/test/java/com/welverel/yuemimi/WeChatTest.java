/*
 * Feeds WeChat SDK responses to the app's two entry activities the way the SDK delivers them, then
 * checks what reaches the main screen's web view. Login codes are posted to /api/weixin/login and
 * the returned data goes to the page's login callback. Pay results wait until the page reports
 * jsReady, and a share response is only logged.
 */
package com.welverel.yuemimi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welverel.yuemimi.api.HttpAPI;
import com.welverel.yuemimi.wxapi.WXEntryActivity;
import com.welverel.yuemimi.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class WeChatTest extends BackendTest {

    /**
     * Starts the main screen and takes its splash start off the queue, so the next started
     * activity read later is the one from the SDK.
     */
    private MainActivity startMain() {
        MainActivity main = start(MainActivity.class);
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    /** WeChat hands its answer to the app's entry screen through its SDK, as it does on a phone. */
    private void weChatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        // Writes the response into a bundle and sends it with the SDK's own sender. It then starts
        // the intent that produced, after adding the message token key. Each entry activity must
        // finish once it has handled the answer.
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        assertTrue(start(Robolectric.buildActivity(entry, intent)).isFinishing());
    }

    @Test
    public void loginCodeSignsInAtTheBackEndForThePage() throws Exception {
        MainActivity main = startMain();
        answer("/api/weixin/login", "{\"success\":true,\"data\":{\"token\":\"t\"}}");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c1";
        weChatAnswers(WXEntryActivity.class, resp);
        // The code goes as a form field, and the data object from a successful reply is passed to
        // loginCallback unchanged.
        assertEquals("code=c1", request("/api/weixin/login").getBody().readUtf8());
        assertEquals("javascript:YmmAppCall.loginCallback({\"token\":\"t\"});", lastUrl(main.mWebView));

        // An unsuccessful reply shows a toast instead.
        answer("/api/weixin/login", "{\"success\":false}");
        weChatAnswers(WXEntryActivity.class, resp);
        request("/api/weixin/login");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultReachesThePageOnceReadyAndShareIsLogged() throws Exception {
        MainActivity main = startMain();
        PayResp pay = new PayResp();
        // A user cancel sent before jsReady must not reach the page. After jsReady its error code,
        // -2 here, is passed to wxPayCallback.
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(WXPayEntryActivity.class, pay);
        assertEquals(HttpAPI.HOST, lastUrl(main.mWebView));
        page(main.mWebView, "jsReady");
        weChatAnswers(WXPayEntryActivity.class, pay);
        assertEquals("javascript:YmmAppCall.wxPayCallback(-2);", lastUrl(main.mWebView));

        weChatAnswers(WXEntryActivity.class, new SendMessageToWX.Resp());
        // Share responses are checked only through the last log line for this tag.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("xiaohong");
        assertEquals("微信分享成功.....", logs.get(logs.size() - 1).msg);
    }
}
