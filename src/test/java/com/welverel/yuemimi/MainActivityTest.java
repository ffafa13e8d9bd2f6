/*
 * Exercises the main web-view screen. On start it shows a loading dialog, launches the splash
 * screen and loads HttpAPI.HOST, while background calls to the splash, web-version and user-info
 * endpoints store their results. Pushes, chat messages, stored callbacks, WeChat results and the
 * back key turn into javascript: URLs on the web view. Several of them are held back until the
 * page reports jsReady, which the tests detect by reading the last URL loaded. Most events travel
 * through local broadcasts or the main looper, so each step idles the looper before asserting.
 */
package com.welverel.yuemimi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.welverel.yuemimi.api.HttpAPI;
import com.welverel.yuemimi.util.PrefrenceUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends BackendTest {

    /**
     * The Robolectric application cast to the app's class, used for preference, token and profile
     * checks.
     */
    private final YuemimiApplication app = (YuemimiApplication) org.robolectric.RuntimeEnvironment.getApplication();

    /**
     * Sends through the local broadcast manager and then idles the main looper, so the receiver's
     * work is done before the caller asserts.
     */
    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsSplashLoadsPageAndClosesSplashWhenPageFinishes() {
        MainActivity main = start(MainActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The main screen starts the splash screen, which is then run through its own lifecycle so
        // its closing can be timed.
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        SplashActivity splash = start(Robolectric.buildActivity(SplashActivity.class, splashIntent));
        assertNotNull(main.getWxAPI());
        assertNotNull(main.getTencent());
        assertTrue(EventBus.getDefault().isRegistered(main));
        assertEquals(HttpAPI.HOST, lastUrl(main.mWebView));

        // Finishing the page through its WebViewClient closes the loading dialog at once. The
        // splash closes only after a further delay: it is still open at 900 ms and finishing by
        // 1000 ms.
        shadowOf(main.mWebView).getWebViewClient().onPageFinished(main.mWebView, HttpAPI.HOST);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void changedSplashTimestampDownloadsTheResizedImage() throws Exception {
        // The splash image URL is on the mock host. Its download must carry a resize query sized
        // to the display's width and height in pixels.
        answer("/api/splash", "{\"timestamp\":120,\"url\":\"" + HttpAPI.HOST + "img/s.png\"}");
        answer("/img/s.png", "image-bytes");
        MainActivity main = start(MainActivity.class);
        RecordedRequest image = request("/img/s.png");
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        assertEquals("x-oss-process=image/resize,m_fill,limit_0,w_" + metrics.widthPixels + ",h_" + metrics.heightPixels,
                image.getRequestUrl().query());
        // The downloaded bytes land in yuemimi/splash.png under external storage, and the
        // timestamp is saved along with them.
        File file = new File(Environment.getExternalStorageDirectory(), "yuemimi/splash.png");
        assertEquals("image-bytes", new String(Files.readAllBytes(file.toPath())));
        assertEquals("120", PrefrenceUtils.get(main, "splash_timestamp", ""));

        // The same timestamp again: nothing to download.
        start(MainActivity.class);
        // The second start still asks /api/splash, but since 120 is already saved, no image
        // request follows.
        assertEquals("/api/splash", request("/api/splash").getPath());
        settle();
        assertEquals(0, countRequests("/img/s.png"));
    }

    @Test
    public void failedSplashDownloadKeepsTheOldTimestamp() throws Exception {
        answer("/api/splash", "{\"timestamp\":130,\"url\":\"" + HttpAPI.HOST + "img/s.png\"}");
        // A 500 for the image leaves splash_timestamp unset, so 130 is not recorded.
        answer("/img/s.png", new MockResponse().setResponseCode(500));
        MainActivity main = start(MainActivity.class);
        request("/img/s.png");
        assertEquals("", PrefrenceUtils.get(main, "splash_timestamp", ""));
    }

    /**
     * Takes requests until none arrives within 200 ms and counts those whose path starts with the
     * prefix. It consumes them, so later takes will not see these requests.
     */
    private int countRequests(String path) throws InterruptedException {
        int count = 0;
        RecordedRequest request;
        while ((request = server.takeRequest(200, TimeUnit.MILLISECONDS)) != null) {
            count += request.getPath().startsWith(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void newerWebVersionIsStoredAndReloadsThePage() throws Exception {
        answer("/api/web/version", "{\"version\":2}");
        MainActivity first = start(MainActivity.class);
        request("/api/web/version");
        assertEquals(2, PrefrenceUtils.get(first, "web_version", 0));

        // The page has moved on by the time the answer comes.
        answer("/api/web/version", new MockResponse().setBody("{\"version\":3}").setHeadersDelay(500, TimeUnit.MILLISECONDS));
        // The answer's headers are delayed 500 ms so the page can move to #/mine first. The newer
        // version still reloads HttpAPI.HOST, replacing that route.
        MainActivity second = start(MainActivity.class);
        second.mWebView.loadUrl(HttpAPI.HOST + "#/mine");
        request("/api/web/version");
        assertEquals(3, PrefrenceUtils.get(second, "web_version", 0));
        assertEquals(HttpAPI.HOST, lastUrl(second.mWebView));
    }

    @Test
    public void profileIsFetchedWithTheSavedToken() throws Exception {
        // A saved user_info with a token makes startup fetch the profile with Bearer and
        // XMLHttpRequest headers, then copy wallet and phone into the application.
        PrefrenceUtils.put(app, "user_info", "{\"id\":\"u5\",\"token\":\"t5\"}");
        answer("/api/user/info", "{\"wallet\":\"88.50\",\"phone\":\"13900000000\"}");
        start(MainActivity.class);
        RecordedRequest request = request("/api/user/info");
        assertEquals("Bearer t5", request.getHeader("Authorization"));
        assertEquals("XMLHttpRequest", request.getHeader("X-Requested-With"));
        assertEquals("88.50", app.getMyInfo().getWallet());
        assertEquals("13900000000", app.getMyInfo().getPhone());
    }

    @Test
    public void withoutTokenNoProfileIsAsked() throws Exception {
        start(MainActivity.class);
        Set<String> paths = new HashSet<>();
        // Without a saved user, only the splash and web-version requests are expected, in either
        // order, hence the set. countRequests then confirms that no profile call follows.
        paths.add(server.takeRequest().getPath());
        paths.add(server.takeRequest().getPath());
        assertEquals(new HashSet<>(Arrays.asList("/api/splash", "/api/web/version")), paths);
        assertEquals(0, countRequests("/api/user/info"));
    }

    @Test
    public void savedUserSignsInToPushAndChat() {
        // A saved user sets the token, binds the push account and registers with the chat service.
        // These steps are checked through log lines by tag.
        PrefrenceUtils.put(app, "user_info", "{\"id\":\"u6\",\"token\":\"t6\"}");
        start(MainActivity.class);
        assertEquals("t6", app.getToken());
        assertTrue(logged("xiaoming", "bind account u6 success"));
        assertTrue(logged("ChatClient", "register success"));

        // Known to the chat service now: the second start logs in with MD5("u6ymm").
        start(MainActivity.class);
        assertTrue(logged("ChatClient", "register error, user already exist"));
        assertTrue(logged("ChatClient", "login success"));
        final boolean[] loggedIn = {false};
        // A direct login with the same id and hashed password shows the registered credentials
        // work. The assertion right after it expects onSuccess to have run before login returns.
        ChatClient.getInstance().login("u6", "f55912fd99efadce5fc14ae042189c15", new com.hyphenate.helpdesk.callback.Callback() {
            public void onSuccess() {
                loggedIn[0] = true;
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        assertTrue(loggedIn[0]);
    }

    /**
     * True if any log entry under the tag has exactly this message.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pushReachesThePageOnlyOnceItIsReady() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Before jsReady the push does not reach the page, so the last URL is still the host page.
        Intent push = new Intent(MainActivity.PUSH_ACTION).putExtra("push_type", "order").putExtra("push_data", "{\"id\":1}");
        broadcast(push);
        assertEquals(HttpAPI.HOST, lastUrl(main.mWebView));

        page(main.mWebView, "jsReady");
        broadcast(push);
        // JSON push data is passed as a literal object, while plain text such as hello is passed
        // as a quoted string.
        assertEquals("javascript:YmmAppCall.receiveMessagePush(\"order\",{\"id\":1});", lastUrl(main.mWebView));
        broadcast(push.putExtra("push_data", "hello"));
        assertEquals("javascript:YmmAppCall.receiveMessagePush(\"order\",\"hello\");", lastUrl(main.mWebView));
    }

    @Test
    public void notificationPushWaitsForThePageAndLaterOnesComeAsNotice() throws Exception {
        // Push extras on the launch intent are held until jsReady, then delivered with the type in
        // double quotes.
        Intent intent = new Intent(app, MainActivity.class).putExtra("push_type", "notice").putExtra("push_data", "{\"a\":1}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        MainActivity main = start(controller);
        assertEquals(HttpAPI.HOST, lastUrl(main.mWebView));
        page(main.mWebView, "jsReady");
        assertEquals("javascript:YmmAppCall.receiveMessagePush(\"notice\",{\"a\":1});", lastUrl(main.mWebView));

        // A later intent with only push_data is sent as a notice, with the type in single quotes.
        // A finish extra closes the screen; the splash screen sends one when permissions are
        // denied.
        controller.newIntent(new Intent().putExtra("push_data", "x"));
        assertEquals("javascript:YmmAppCall.receiveMessagePush('notice',\"x\");", lastUrl(main.mWebView));
        assertFalse(main.isFinishing());
        controller.newIntent(new Intent().putExtra("finish", true));
        assertTrue(main.isFinishing());
    }

    @Test
    public void messagesAreStoredAndCallbacksRunInThePage() {
        MainActivity main = start(MainActivity.class);
        // SEND_MSG_ACTION stores its payload under last_msg. DO_CALLBACK runs its callback string
        // as a javascript: URL with a trailing semicolon.
        broadcast(new Intent(MainActivity.SEND_MSG_ACTION).putExtra("msg_data", "{\"m\":1}"));
        assertEquals("{\"m\":1}", PrefrenceUtils.get(main, "last_msg", ""));
        broadcast(new Intent(MainActivity.DO_CALLBACK).putExtra("callback", "refresh()"));
        assertEquals("javascript:refresh();", lastUrl(main.mWebView));
    }

    @Test
    public void chatMessagesAreNotifiedStoredAndSentToThePage() throws Exception {
        MainActivity main = start(MainActivity.class);
        page(main.mWebView, "jsReady");
        // Each message logs one notification, but last_msg and the page only get the last one. A
        // non-text body is shown as an image placeholder, and the JSON goes to the page as an
        // escaped string under type csmessage.
        main.onMessage(Arrays.asList(
                new Message("m1", 1L, Message.Type.TXT, new EMTextMessageBody("hi")),
                new Message("m2", 2L, Message.Type.IMAGE, null)));
        assertEquals(2, ShadowLog.getLogsForTag("Notifier").size());
        String json = "{\"messageId\":\"m2\",\"time\":2,\"body\":\"[图片]\"}";
        assertEquals(json, PrefrenceUtils.get(main, "last_msg", ""));
        assertEquals("javascript:YmmAppCall.receiveMessagePush('csmessage'," + "\"{\\\"messageId\\\":\\\"m2\\\",\\\"time\\\":2,\\\"body\\\":\\\"[图片]\\\"}\");",
                lastUrl(main.mWebView));

        // A later batch overwrites last_msg.
        main.onMessage(Arrays.asList(new Message("m3", 3L, Message.Type.TXT, new EMTextMessageBody("yo"))));
        assertEquals("{\"messageId\":\"m3\",\"time\":3,\"body\":\"yo\"}", PrefrenceUtils.get(main, "last_msg", ""));
    }

    @Test
    public void backGoesToThePageOnceItIsReady() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Before jsReady, back neither reaches the page nor closes the screen. Afterwards it calls
        // onDeviceBackButtonClick and the screen still stays open.
        main.onBackPressed();
        assertEquals(HttpAPI.HOST, lastUrl(main.mWebView));
        assertFalse(main.isFinishing());
        page(main.mWebView, "jsReady");
        main.onBackPressed();
        assertEquals("javascript:YmmAppCall.onDeviceBackButtonClick();", lastUrl(main.mWebView));
        assertFalse(main.isFinishing());
    }
}
