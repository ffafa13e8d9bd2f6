/*
 * Drives MainActivity's web view bridge as the page would and checks what the app does in return:
 * saved user data, started screens, requests handed to WeChat's API, the camera permission flow
 * and the settings offer after a denial. Each test begins with startPage, which leaves the page
 * marked ready and the first started screen consumed.
 */
package com.welverel.yuemimi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.webkit.ValueCallback;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.welverel.yuemimi.util.PrefrenceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class BridgeTest extends BackendTest {

    private MainActivity startPage() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Takes the screen MainActivity starts on creation, so later getNextStartedActivity calls
        // return what the bridge started.
        shadowOf(main).getNextStartedActivity();
        page(main.mWebView, "jsReady");
        return main;
    }

    @Test
    public void pageCallsOpenScreensAndSaveTheUser() throws Exception {
        MainActivity main = startPage();
        assertTrue(main.mWebView.isJsReady());

        page(main.mWebView, "saveUserInfo", "{\"id\":\"7\",\"token\":\"t7\"}");
        // The raw text is stored unchanged, and the token is parsed from it.
        assertEquals("{\"id\":\"7\",\"token\":\"t7\"}", PrefrenceUtils.get(main, "user_info", ""));
        assertEquals("t7", YuemimiApplication.getInstance().getToken());

        page(main.mWebView, "cashout", "onCash");
        // Each bridge call is checked through the next started intent, in call order.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CashoutActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("onCash", started.getStringExtra("callback"));
        page(main.mWebView, "setWalletPassword", "onPass");
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(SetWalletPassActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("onPass", started.getStringExtra("callback"));
        page(main.mWebView, "openUrl", "http://localhost/help");
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://localhost/help", started.getStringExtra("url"));
    }

    @Test
    public void pageStartsWeChatLoginAndPay() throws Exception {
        MainActivity main = startPage();
        // WeChat is not installed here: a stand-in IWXAPI keeps what the app sends it.
        final List<BaseReq> sent = new ArrayList<>();
        // wxAPI is private, so reflection puts in a proxy that records each call's first argument
        // and returns true.
        Field api = MainActivity.class.getDeclaredField("wxAPI");
        api.setAccessible(true);
        api.set(main, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            sent.add((BaseReq) args[0]);
            return true;
        }));
        page(main.mWebView, "wxLogin");
        // Login is the first request recorded and pay the second.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        page(main.mWebView, "wxPay", "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
        PayReq pay = (PayReq) sent.get(1);
        // The seven pay fields are joined in order, so a field read from the wrong key shows in
        // the string.
        assertEquals("wx1 p pp Sign=WXPay n 1 s", String.join(" ", pay.appId, pay.partnerId, pay.prepayId, pay.packageValue,
                pay.nonceStr, pay.timeStamp, pay.sign));
    }

    @Test
    public void fileInputAsksCameraThenTakesAPhotoForThePage() throws Exception {
        MainActivity main = startPage();
        final Uri[][] chosen = {null};
        ValueCallback<Uri[]> input = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        };
        // Null params are passed since the handler does not read them; without a camera grant it
        // asks for the permission.
        shadowOf(main.mWebView).getWebChromeClient().onShowFileChooser(main.mWebView, input, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);

        // The grant is reported under code 3, the same code the request used; the capture intent
        // is then expected as the next started activity.
        main.onRequestPermissionsResult(3, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // RESULT_OK with the capture intent should hand the page's input the uri put in
        // EXTRA_OUTPUT.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, chosen[0]);
    }

    @Test
    public void deniedCameraOffersTheAppSettings() throws Exception {
        MainActivity main = startPage();
        // A denial is expected to show a dialog whose positive button opens the app's own details
        // page in system settings.
        main.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", "com.welverel.yuemimi", null), settings.getData());
    }
}
