/*
 * Hosts the app's pages and bridges them to native screens, WeChat login and pay, the camera and
 * pushes. Page scripts call the private YmmApp methods, which save the user, start activities or
 * hand requests to MainActivity's WeChat API; answers go back through callPage, which posts a
 * javascript: url onto the view's thread. A push given to setPushData waits until the page calls
 * jsReady, and a file input waits for a camera result passed in through onActivityResult. The view
 * must live in an Activity, and the WeChat calls need that Activity to be MainActivity.
 */
package com.welverel.yuemimi.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.welverel.yuemimi.CashoutActivity;
import com.welverel.yuemimi.MainActivity;
import com.welverel.yuemimi.SetWalletPassActivity;
import com.welverel.yuemimi.WebActivity;
import com.welverel.yuemimi.YuemimiApplication;
import com.welverel.yuemimi.push.PushData;
import com.welverel.yuemimi.util.PrefrenceUtils;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;

/**
 * The page's web view. The page reaches the app through the YmmApp object and is called back
 * through its YmmAppCall object.
 */
public class MWebView extends WebView {

    /**
     * Request code of the camera intent; onActivityResult ignores results with any other code.
     */
    private static final int TAKE_PHOTO = 4;

    public interface OnPageFinishListener {
        void onFinish();
    }

    private OnPageFinishListener mOnPageFinishListener;
    /**
     * Volatile because the page's bridge calls arrive off the main thread, while readers use the
     * main thread.
     */
    private volatile boolean mJsReady;
    private PushData mPushData;
    /**
     * The page's pending file input, kept until a camera result answers it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private Uri mPhotoUri;

    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scripts must be enabled for the page to reach the YmmApp object registered next.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new YmmApp(), "YmmApp");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mOnPageFinishListener != null) {
                    mOnPageFinishListener.onFinish();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Kept so onActivityResult can answer this input after the camera returns.
                mFilePathCallback = filePathCallback;
                // The cast needs the view to be created with an Activity context.
                Activity activity = (Activity) getContext();
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    // The answer comes to the activity's onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 3);
                }
                // Returning true tells the web view that the app will answer through
                // filePathCallback.
                return true;
            }
        });
    }

    public void setOnPageFinishListener(OnPageFinishListener listener) {
        mOnPageFinishListener = listener;
    }

    public boolean isJsReady() {
        return mJsReady;
    }

    /**
     * Keeps a push until the page says it is ready.
     */
    public void setPushData(PushData pushData) {
        // Only the latest push is kept; if jsReady has already run, it waits for the next jsReady
        // call.
        mPushData = pushData;
    }

    public void takePhoto() {
        Activity activity = (Activity) getContext();
        // The millisecond stamp gives each shot its own file in the external cache directory.
        File photo = new File(activity.getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        mPhotoUri = AndPermission.getFileUri(activity, photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        // Lets the camera app write the photo to that uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * Hands the photo, or nothing when there is none, to the page's file input.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TAKE_PHOTO || mFilePathCallback == null) {
            return;
        }
        mFilePathCallback.onReceiveValue(resultCode == Activity.RESULT_OK ? new Uri[]{mPhotoUri} : null);
        // Cleared so a late or repeated result does not answer the same input twice.
        mFilePathCallback = null;
    }

    public void loginCallback(JsonObject data) {
        // The JsonObject's text goes in as an object literal, e.g. {"code":0} gives
        // javascript:YmmAppCall.loginCallback({"code":0});
        callPage("javascript:YmmAppCall.loginCallback(" + data + ");");
    }

    public void wxPayCallback(int code) {
        callPage("javascript:YmmAppCall.wxPayCallback(" + code + ");");
    }

    private void callPage(final String script) {
        // Posting moves loadUrl onto the view's thread, so these callbacks can be made from other
        // threads.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(script);
            }
        });
    }

    public void onDestroyed() {
        // The bridge is removed and the view detached before destroy, which is the last call made
        // on it.
        removeJavascriptInterface("YmmApp");
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    /**
     * What the page calls as window.YmmApp.
     */
    private class YmmApp {

        @JavascriptInterface
        public void jsReady() {
            mJsReady = true;
            if (mPushData != null) {
                // Delivered by MainActivity's receiver, now that the page is ready.
                Intent intent = new Intent(MainActivity.PUSH_ACTION);
                intent.putExtra("push_type", mPushData.getType());
                intent.putExtra("push_data", mPushData.getData());
                // Cleared before sending so the push goes out once.
                mPushData = null;
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }

        @JavascriptInterface
        public void saveUserInfo(String json) {
            // The raw string is stored first; parsing then sets the token that
            // YuemimiApplication.getToken reads, and text that isn't a JSON object makes the parse
            // throw after it is stored.
            PrefrenceUtils.put(getContext(), "user_info", json);
            YuemimiApplication.getInstance().setUserInfo(new JsonParser().parse(json).getAsJsonObject());
        }

        @JavascriptInterface
        public void cashout(String callback) {
            // The page's callback name travels in the intent extra "callback".
            start(new Intent(getContext(), CashoutActivity.class).putExtra("callback", callback));
        }

        @JavascriptInterface
        public void setWalletPassword(String callback) {
            start(new Intent(getContext(), SetWalletPassActivity.class).putExtra("callback", callback));
        }

        @JavascriptInterface
        public void openUrl(String url) {
            start(new Intent(getContext(), WebActivity.class).putExtra("url", url));
        }

        @JavascriptInterface
        public void wxLogin() {
            // Login asks for the userinfo scope; the answer comes later through WXEntryActivity as
            // a WeiXin event of type 1.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "yuemimi";
            ((MainActivity) getContext()).getWxAPI().sendReq(req);
        }

        /**
         * json: the pay order of the back end (appid, partnerid, prepayid, package, noncestr,
         * timestamp, sign).
         */
        @JavascriptInterface
        public void wxPay(String json) {
            // Each of the seven keys must be present: Gson's get returns null for a missing one,
            // and the call then fails before anything is sent.
            JsonObject order = new JsonParser().parse(json).getAsJsonObject();
            PayReq req = new PayReq();
            req.appId = order.get("appid").getAsString();
            req.partnerId = order.get("partnerid").getAsString();
            req.prepayId = order.get("prepayid").getAsString();
            req.packageValue = order.get("package").getAsString();
            req.nonceStr = order.get("noncestr").getAsString();
            req.timeStamp = order.get("timestamp").getAsString();
            req.sign = order.get("sign").getAsString();
            ((MainActivity) getContext()).getWxAPI().sendReq(req);
        }

        private void start(Intent intent) {
            getContext().startActivity(intent);
        }
    }
}
