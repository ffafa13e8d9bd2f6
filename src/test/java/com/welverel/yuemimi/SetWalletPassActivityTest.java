/*
 * Tests the two-step wallet password screen. Step one takes phone, picture captcha and SMS code;
 * step two takes a six-digit password twice and then posts password and code to
 * /api/wallet/password with the signed-in token. Before each test, a captcha reply with a small
 * PNG is queued and phone and token are set on the application, so every start fetches a captcha
 * first. The tests tap submit once per step and idle the main looper after each tap.
 */
package com.welverel.yuemimi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.welverel.yuemimi.bean.MyInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SetWalletPassActivityTest extends BackendTest {

    /**
     * Base64 body of the image returned inside the captcha data URL.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private SetWalletPassActivity screen;

    /**
     * Queues the captcha the screen requests on start and signs in with the token that the
     * password post needs.
     */
    @Before
    public void signedIn() {
        answer("/api/captcha", "{\"captcha\":{\"key\":\"k1\",\"img\":\"data:image/png;base64," + PNG + "\"}}");
        YuemimiApplication.getInstance().setMyInfo(new Gson().fromJson("{\"phone\":\"13800000000\"}", MyInfo.class));
        YuemimiApplication.getInstance().setUserInfo(JsonParser.parseString("{\"token\":\"t1\"}").getAsJsonObject());
    }

    /**
     * Clicks, then idles the main looper so toasts, visibility changes and posted work finish
     * before assertions.
     */
    private void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Step 1 with the SMS code, then the password twice. */
    private void enterCodeAndPasswords(String first, String second) {
        // Step one only needs the code field filled; no captcha or SMS request has to happen
        // first.
        screen.codeView.setText("246810");
        tap(screen.submit);
        screen.passwordView.setText(first);
        tap(screen.submit);
        screen.passwordView.setText(second);
        tap(screen.submit);
    }

    @Test
    public void passwordIsSetWithTheSmsCode() throws Exception {
        ActivityController<SetWalletPassActivity> controller =
                Robolectric.buildActivity(SetWalletPassActivity.class, new Intent().putExtra("callback", "onPass"));
        screen = start(controller);
        request("/api/captcha");
        // The captcha is decoded into a bitmap, and tapping the image asks for a fresh captcha.
        assertTrue(((BitmapDrawable) screen.captcha_img.getDrawable()).getBitmap() != null);
        tap(screen.captcha_img);
        assertNotNull(request("/api/captcha"));

        // Get-code checks the phone and then the captcha text, showing one toast for the first
        // missing field and sending nothing.
        screen.phoneView.setText("");
        tap(screen.mGetCodeBtn);
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        screen.phoneView.setText("13800000000");
        tap(screen.mGetCodeBtn);
        assertEquals("请填写图片验证码", ShadowToast.getTextOfLatestToast());
        screen.captcha_code.setText("ab12");
        answer("/api/sms/code", "{\"success\":true,\"message\":\"ok\"}");
        tap(screen.mGetCodeBtn);
        RecordedRequest sms = request("/api/sms/code");
        // The SMS request carries captcha key k1 from the captcha reply.
        assertEquals("phone=13800000000&captcha_value=ab12&captcha_key=k1", sms.getBody().readUtf8());
        List<String> countdown = new ArrayList<>();
        // Records the button text each second while it is disabled, capped at 70 ticks. That gives
        // 59 labels, from 59s down to 1s, before the button re-enables with its original label.
        for (int i = 0; i < 70 && !screen.mGetCodeBtn.isEnabled(); i++) {
            countdown.add(screen.mGetCodeBtn.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(59, countdown.size());
        assertEquals("59s", countdown.get(0));
        assertEquals("1s", countdown.get(58));
        assertEquals("获取验证码", screen.mGetCodeBtn.getText().toString());

        // In step one submit needs the SMS code. In step two the password must have six
        // characters.
        tap(screen.submit);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        screen.codeView.setText("246810");
        tap(screen.submit);
        assertEquals(View.VISIBLE, screen.set_pass_layout.getVisibility());
        screen.passwordView.setText("123");
        tap(screen.submit);
        assertEquals("密码必须为6位", ShadowToast.getTextOfLatestToast());
        screen.passwordView.setText("135790");
        tap(screen.submit);
        screen.passwordView.setText("000000");
        tap(screen.submit);
        assertEquals("两次密码输入不一致,请重新输入", ShadowToast.getTextOfLatestToast());

        // After a mismatch the first password is kept, so entering it again as the confirmation
        // passes.
        answer("/api/wallet/password", "{\"success\":true,\"message\":\"设置成功\"}");
        screen.passwordView.setText("135790");
        tap(screen.submit);
        RecordedRequest set = request("/api/wallet/password");
        // The body holds the password and the step-one code, and the token from setUserInfo goes
        // in a Bearer header.
        assertEquals("password=135790&code=246810", set.getBody().readUtf8());
        assertEquals("Bearer t1", set.getHeader("Authorization"));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The callback from the launch intent is reported after destroy and an idle, as in the
        // cashout test.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onPass()", callbacks.get(0));
    }

    @Test
    public void withoutTokenNothingIsSent() throws Exception {
        // With no user info, the last step shows the re-login toast and sends nothing within 300
        // ms, leaving the screen open.
        YuemimiApplication.getInstance().setUserInfo(null);
        screen = start(SetWalletPassActivity.class);
        request("/api/captcha");
        enterCodeAndPasswords("135790", "135790");
        assertEquals("登录信息失效,请退出登录后重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(server.takeRequest(300, java.util.concurrent.TimeUnit.MILLISECONDS));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void failedRequestsHideTheLoading() throws Exception {
        // A failed captcha fetch must close the loading dialog, and so must the SMS send that
        // follows. Only two toasts appear, the latest being the network-error message.
        answer("/api/captcha", new MockResponse().setResponseCode(500));
        screen = start(SetWalletPassActivity.class);
        request("/api/captcha");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        answer("/api/captcha", "{\"captcha\":{\"key\":\"k1\",\"img\":\"data:image/png;base64," + PNG + "\"}}");
        tap(screen.captcha_img);
        request("/api/captcha");
        screen.captcha_code.setText("ab12");
        tap(screen.mGetCodeBtn);
        request("/api/sms/code");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("网络异常,请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backInStepTwoReturnsToStepOne() throws Exception {
        screen = start(SetWalletPassActivity.class);
        screen.codeView.setText("246810");
        tap(screen.submit);
        // Back in step two brings back step one's layout and keeps the screen open. A second back
        // finishes it.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.verify_phone_layout.getVisibility());
        assertEquals(View.GONE, screen.set_pass_layout.getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeDarkensTheScreen() {
        screen = start(SetWalletPassActivity.class);
        assertEquals(Color.parseColor("#AAAAAA"), screen.codeView.getCurrentTextColor());
        assertEquals(Color.parseColor("#AAAAAA"), screen.phoneLabel.getCurrentTextColor());
    }
}
