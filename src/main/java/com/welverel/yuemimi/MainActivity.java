/*
 * Hosts the app's main web view and connects native services to its page through the BaseActivity
 * hooks. onQueryArguments opens the splash screen and creates the WeChat and QQ handles.
 * onFindView binds the web view. onBindListener subscribes to EventBus and hides the loading
 * indicator when the page finishes. onApplyData starts the network and SDK calls and loads the
 * host URL. Push broadcasts, notification intents, chat messages, WeChat results and back presses
 * become JavaScript calls on YmmAppCall, each made only once the web view reports isJsReady.
 */
package com.welverel.yuemimi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import butterknife.ButterKnife;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.welverel.yuemimi.api.HttpAPI;
import com.welverel.yuemimi.base.BaseActivity;
import com.welverel.yuemimi.bean.MyInfo;
import com.welverel.yuemimi.push.PushData;
import com.welverel.yuemimi.util.DensityUtils;
import com.welverel.yuemimi.util.Md5Tool;
import com.welverel.yuemimi.util.PrefrenceUtils;
import com.welverel.yuemimi.util.WebCacheUtil;
import com.welverel.yuemimi.widget.MWebView;
import com.welverel.yuemimi.wxapi.Constant;
import com.welverel.yuemimi.wxapi.WeiXin;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements ChatManager.MessageListener {

    /**
     * Local broadcast actions registered in registerLoginBroadcast. They are public so senders
     * elsewhere can use the same strings.
     */
    public static final String DO_CALLBACK = "com.welverel.yuemimi.action.DO_CALLBACK";
    public static final String SEND_MSG_ACTION = "com.welverel.yuemimi.action.SEND_MSG_ACTION";
    public static final String PUSH_ACTION = "com.welverel.yuemimi.action.PUSH_ACTION";

    /**
     * Assigned by the ButterKnife binder in onFindView and null before that call.
     */
    MWebView mWebView;

    private IWXAPI wxAPI;
    private Tencent mTencent;
    private CloudPushService mPushService;

    /**
     * Created in onApplyData and unregistered in onDestroy by this same instance.
     */
    private LoginBroadcastReceiver mReceiver;

    /**
     * Handles the three registered actions. Push data goes to the page as a JavaScript call,
     * message data is only saved under last_msg, and a callback string is run as JavaScript.
     */
    private class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), PUSH_ACTION)) {
                // A push broadcast that arrives before the page's JavaScript is ready is dropped,
                // not queued.
                if (mWebView != null && mWebView.isJsReady()) {
                    final String pushType = intent.getStringExtra("push_type");
                    final String pushData = intent.getStringExtra("push_data");
                    Log.e("xiaoming", pushData);
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // pushType is always quoted as a JS string. pushData goes through
                            // jsValue, so a JSON object payload reaches the page as an object
                            // rather than as text.
                            mWebView.loadUrl("javascript:YmmAppCall.receiveMessagePush(" + jsString(pushType) + "," + jsValue(pushData) + ");");
                        }
                    });
                }
            } else if (TextUtils.equals(intent.getAction(), SEND_MSG_ACTION)) {
                String msgData = intent.getStringExtra("msg_data");
                Log.e("xiaoming", "msg_data : " + msgData);
                // Nothing is sent to the page here; onMessage writes the same key with its own
                // summary.
                PrefrenceUtils.put(mContext, "last_msg", msgData);
            } else if (TextUtils.equals(intent.getAction(), DO_CALLBACK)) {
                final String callback = intent.getStringExtra("callback");
                // Unlike the push branch, this posts without checking isJsReady. The extra must
                // hold a complete JavaScript expression, since it is inserted as written.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:" + callback + ";");
                    }
                });
            }
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onQueryArguments() {
        // The splash starts before any page load. The page-finish listener set in onBindListener
        // later sends the SPLASH_FINISH local broadcast.
        startActivity(new Intent(mContext, SplashActivity.class));

        wxAPI = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APPID, true);
        wxAPI.registerApp(Constant.WECHAT_APPID);
        mTencent = Tencent.createInstance(Constant.QQ_APPID, getApplicationContext());
    }

    @Override
    protected void onFindView() {
        // Must run before any use of mWebView, because the binder is what assigns it.
        ButterKnife.bind(this);

        // A launch intent with push extras is handed to the web view as a PushData object. No
        // JavaScript is run here, unlike in onNewIntent and the receiver.
        if (getIntent().hasExtra("push_data")) {
            PushData pushData = new PushData();
            String pushType = getIntent().getStringExtra("push_type");
            String data = getIntent().getStringExtra("push_data");
            pushData.setType(pushType);
            pushData.setData(data);
            mWebView.setPushData(pushData);
        }
    }

    @Override
    protected void onBindListener() {
        // Subscribes onEventMainThread to WeiXin events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The loading indicator shown in onApplyData stays up until this listener fires.
        mWebView.setOnPageFinishListener(new MWebView.OnPageFinishListener() {
            @Override
            public void onFinish() {
                // webview加载完成
                hideLoading();
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.welverel.yuemimi.action.SPLASH_FINISH"));
            }
        });
    }

    @Override
    protected void onApplyData() {
        // The receiver is created before it is registered. The calls below start asynchronous
        // work, so the host page load at the end doesn't wait for them.
        showLoading();
        mPushService = PushServiceFactory.getCloudPushService();
        mReceiver = new LoginBroadcastReceiver();
        registerLoginBroadcast();
        initSdk();
        getMyInfo();
        getSplashImg();
        checkWebCache();
        mWebView.loadUrl(HttpAPI.HOST);
    }

    private void getSplashImg() {
        // The empty default means the first successful response always differs from the stored
        // value and triggers a download.
        final String timestamp = (String) PrefrenceUtils.get(mContext, "splash_timestamp", "");
        OkGo.<String>get(HttpAPI.SPLASH).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JsonObject jsonObject = new JsonParser().parse(response.body()).getAsJsonObject();
                // The server timestamp is compared as text. For example, 42 becomes "42", and a
                // stored "42" skips the download.
                final String newTimestamp = "" + jsonObject.get("timestamp").getAsLong();
                if (!TextUtils.equals(timestamp, newTimestamp)) {
                    String url = jsonObject.get("url").getAsString();
                    StringBuilder stringBuilder = new StringBuilder();
                    // Asks the image server for a resized copy that fills the screen size. For
                    // example, on a 1080 by 1920 screen the query ends in w_1080,h_1920.
                    stringBuilder.append(url)
                            .append("?x-oss-process=image/resize,m_fill,limit_0,w_")
                            .append(DensityUtils.SCREEN_WIDTH(mContext))
                            .append(",h_")
                            .append(DensityUtils.SCREEN_HEIGHT(mContext));
                    downSplash(stringBuilder.toString(), newTimestamp);
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.e("splash", response.toString());
            }
        });
    }

    private void downSplash(String url, final String newTimestamp) {
        // The image is written as splash.png in a yuemimi folder at the root of external storage.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yuemimi/";
        OkGo.<File>get(url).tag(this).execute(new FileCallback(dir, "splash.png") {
            @Override
            public void onSuccess(Response<File> response) {
                // The timestamp is saved only after the file arrives. A failed download leaves the
                // old value, so the next launch tries again.
                PrefrenceUtils.put(mContext, "splash_timestamp", newTimestamp);
                Log.e("splash", "启动图下载成功");
            }

            @Override
            public void onError(Response<File> response) {
                Log.e("splash", "启动图下载失败");
            }
        });
    }

    private void getMyInfo() {
        // With no token, no request is made and the stored MyInfo is left unchanged.
        String token = YuemimiApplication.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            GetRequest<String> request = OkGo.<String>get(HttpAPI.MY_INFO).tag(this);
            request.headers("Authorization", "Bearer " + token);
            request.headers("X-Requested-With", "XMLHttpRequest");
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    MyInfo myInfo = new Gson().fromJson(response.body(), MyInfo.class);
                    YuemimiApplication.getInstance().setMyInfo(myInfo);
                }

                @Override
                public void onError(Response<String> response) {
                    Log.e("myinfo", response.toString());
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Unlike PUSH_ACTION broadcasts, the type here is fixed to 'notice' and the data is passed
        // as a quoted string, not parsed JSON. If JavaScript isn't ready, the data is dropped.
        if (intent.hasExtra("push_data")) {
            final String push_data = intent.getStringExtra("push_data");
            if (mWebView != null && mWebView.isJsReady()) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:YmmAppCall.receiveMessagePush('notice'," + jsString(push_data) + ");");
                    }
                });
            }
        } else {
            // The finish extra is read only when no push_data is present. Its value is ignored,
            // and its presence alone closes the activity.
            if (intent.hasExtra("finish")) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the back key never closes this activity directly; the page
        // decides. Before JavaScript is ready, back does nothing.
        if (mWebView.isJsReady()) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:YmmAppCall.onDeviceBackButtonClick();");
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added on each resume and removed only in onDestroy.
        ChatClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onBindListener, onApplyData and onResume, then hands
        // cleanup to the web view.
        unRegisterLoginBroadcast();
        ChatClient.getInstance().chatManager().removeMessageListener(this);
        EventBus.getDefault().unregister(this);
        mWebView.onDestroyed();
    }

    // 接收onRequestPermissionsResult()回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Empty results are ignored before grantResults[0] is read.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        // Only the first result for request code 3 is examined. If it was granted, takePhoto runs;
        // otherwise a dialog offers to open this app's system settings page.
        if (requestCode == 3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mWebView.takePhoto();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle("无法拍照").setMessage("您未授予拍照权限").setNegativeButton("取消", null)
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI of this app selects which app's details screen
                                // opens.
                                Uri uri = Uri.fromParts("package", MainActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                MainActivity.this.startActivity(intent);
                            }
                        }).create();
                dialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the web view without filtering by request code.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onEventMainThread(WeiXin weiXin) {
        Log.i("xiaohong", "收到eventbus请求 type:" + weiXin.getType());
        // Type 1 carries a code that getAccessToken exchanges. Type 2 only logs the result code.
        // Type 3 passes the result code to the page when JavaScript is ready. Any other type is
        // ignored.
        if (weiXin.getType() == 1) {
            getAccessToken(weiXin.getCode());

        } else if (weiXin.getType() == 2) {
            switch (weiXin.getErrCode()) {
                case BaseResp.ErrCode.ERR_OK:
                    Log.i("xiaohong", "微信分享成功.....");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.i("xiaohong", "微信分享取消.....");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.i("xiaohong", "微信分享被拒绝.....");
                    break;
                default:
                    break;
            }
        } else if (weiXin.getType() == 3) {
            if (mWebView != null && mWebView.isJsReady()) {
                mWebView.wxPayCallback(weiXin.getErrCode());
            }
        }
    }

    /**
     * Accessors that let other classes use the handles created in onQueryArguments and
     * onApplyData.
     */
    public IWXAPI getWxAPI() {
        return wxAPI;
    }

    public Tencent getTencent() {
        return mTencent;
    }

    private void getAccessToken(String code) {
        // The code is posted as a form parameter. When the reply has success true, its data object
        // goes to loginCallback; otherwise a toast appears. Network errors get only
        // StringCallback's default handling.
        OkGo.<String>post(HttpAPI.WEIXIN_LOGIN).tag(this).params("code", code).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response.body());
                if (jsonObject.get("success").getAsBoolean()) {
                    JsonObject data = jsonObject.get("data").getAsJsonObject();
                    mWebView.loginCallback(data);
                } else {
                    showToast("登录失败");
                }
            }
        });
    }

    public CloudPushService getPushService() {
        return mPushService;
    }

    /**
     * One receiver instance serves all three actions; unRegisterLoginBroadcast must pass that same
     * instance.
     */
    private void registerLoginBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PUSH_ACTION);
        intentFilter.addAction(SEND_MSG_ACTION);
        intentFilter.addAction(DO_CALLBACK);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter);
    }

    private void unRegisterLoginBroadcast() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

    /**
     * Builds an escaped, double-quoted JavaScript string literal using Gson. For example, a"b
     * becomes "a\"b". A null value becomes the quoted text "null", not a JS null.
     */
    private static String jsString(String value) {
        return new JsonPrimitive(String.valueOf(value)).toString();
    }

    /**
     * Input that parses as JSON is re-serialized and inserted as a JS value, so {"id":5} stays an
     * object literal. A null input gives the bare JS null, and text that fails to parse falls back
     * to jsString.
     */
    private static String jsValue(String json) {
        if (json == null) {
            return "null";
        }
        try {
            return new JsonParser().parse(json).toString();
        } catch (JsonParseException e) {
            return jsString(json);
        }
    }

    @Override
    public void onMessage(List<Message> messages) {
        // While the chat screen is open, this method neither notifies nor updates the page.
        if (UIProvider.getInstance().isChatActivity()) {
            return;
        }
        for (Message message : messages) {
            UIProvider.getInstance().getNotifier().onNewMsg(message);
        }

        // Only the newest message in the batch reaches the page. The size check keeps get(size -
        // 1) in range for an empty list.
        if (mWebView != null && mWebView.isJsReady() && messages.size() > 0) {
            Message message = messages.get(messages.size() - 1);
            // 收到IM消息
            final JsonObject data = new JsonObject();
            data.addProperty("messageId", message.messageId());
            data.addProperty("time", message.messageTime());
            Message.Type type = message.getType();
            // A text message sends its content, and each other listed type sends a bracketed
            // label. Any unlisted type leaves body out.
            if (type == Message.Type.TXT) {
                data.addProperty("body", ((EMTextMessageBody) message.body()).getMessage());
            } else if (type == Message.Type.IMAGE) {
                data.addProperty("body", "[图片]");
            } else if (type == Message.Type.VIDEO) {
                data.addProperty("body", "[视频]");
            } else if (type == Message.Type.LOCATION) {
                data.addProperty("body", "[位置]");
            } else if (type == Message.Type.VOICE) {
                data.addProperty("body", "[语音]");
            } else if (type == Message.Type.FILE) {
                data.addProperty("body", "[文件]");
            }
            // Overwrites last_msg, the same key that SEND_MSG_ACTION broadcasts write.
            PrefrenceUtils.put(mContext, "last_msg", data.toString());

            if (mWebView != null && mWebView.isJsReady()) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The summary is sent as a quoted string, so the page receives JSON text
                        // rather than an object.
                        mWebView.loadUrl("javascript:YmmAppCall.receiveMessagePush('csmessage'," + jsString(data.toString()) + ");");
                    }
                });
            }
        }
    }

    @Override
    public void onCmdMessage(List<Message> messages) {
    }

    @Override
    public void onMessageSent() {
    }

    @Override
    public void onMessageStatusUpdate() {
    }

    private void checkWebCache() {
        OkGo.<String>get(HttpAPI.WEB_CACHE).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response.body());
                // Zero means no version has been stored yet, so the first run only records the
                // server version. Example: stored 3 and server 5 clears the cache, stores 5 and
                // reloads the host page; server 3 or 2 changes nothing.
                int cacheVersion = (int) PrefrenceUtils.get(mContext, "web_version", 0);
                int version = jsonObject.get("version").getAsInt();
                if (cacheVersion == 0) {
                    PrefrenceUtils.put(mContext, "web_version", version);
                } else {
                    if (version > cacheVersion) {
                        // 删除缓存
                        WebCacheUtil.clearCache(mContext);
                        PrefrenceUtils.put(mContext, "web_version", version);
                        mWebView.loadUrl(HttpAPI.HOST);
                    }
                }
            }
        });
    }

    private void initSdk() {
        // Runs only when user info was saved earlier. The JSON must be an object with an id, which
        // becomes both the push account and the chat user name.
        String user_info = (String) PrefrenceUtils.get(mContext, "user_info", "");
        if (!TextUtils.isEmpty(user_info)) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = (JsonObject) parser.parse(user_info);
            YuemimiApplication.getInstance().setUserInfo(jsonObject);
            final String _id = jsonObject.get("id").getAsString();

            PushServiceFactory.getCloudPushService().bindAccount(_id, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    Log.e("xiaoming", "bind account " + _id + " success");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.e("xiaoming", "bind account " + _id + " failed." + "errorCode: " + errorCode + ", errorMsg:" + errorMessage);
                }
            });

            // The chat password is derived from the id through Md5Tool, so every launch can
            // rebuild it without storing it.
            final String password = Md5Tool.MD5(_id + "ymm");

            // Registration is tried on every launch. The exact error text "user already exist"
            // falls back to login with the same id and password; any other error is only logged.
            ChatClient.getInstance().register(_id, password, new com.hyphenate.helpdesk.callback.Callback() {
                @Override
                public void onSuccess() {
                    // 注册成功
                    Log.e("ChatClient", "register success");
                }

                @Override
                public void onError(int code, String error) {
                    // 注册失败
                    Log.e("ChatClient", "register error, " + error);
                    if (TextUtils.equals(error, "user already exist")) {
                        ChatClient.getInstance().login(_id, password, new com.hyphenate.helpdesk.callback.Callback() {
                            @Override
                            public void onSuccess() {
                                // 登录成功
                                Log.e("ChatClient", "login success");
                            }

                            @Override
                            public void onError(int i, String s) {
                                // 登录失败
                                Log.e("ChatClient", "login error, " + s);

                            }

                            @Override
                            public void onProgress(int i, String s) {

                            }
                        });
                    }
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        }
    }
}
