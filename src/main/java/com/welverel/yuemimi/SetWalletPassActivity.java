/*
 * Lets a signed-in user set a six-character password, labelled on screen as the balance operation
 * password, in two steps. Step 1 loads an image captcha and, once the captcha answer is typed,
 * requests an SMS code for the shown phone, then keeps the typed code. Step 2 takes the password
 * twice; if both entries match, it posts the password with the code and the bearer token. The step
 * field, the first password entry and captchaKey carry state between the click handlers, and
 * mHandler runs the countdown on the code button. On destroy, the activity broadcasts the callback
 * name it was started with.
 */
package com.welverel.yuemimi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welverel.yuemimi.api.HttpAPI;
import com.welverel.yuemimi.base.BaseActivity;
import com.welverel.yuemimi.widget.PasswordView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

public class SetWalletPassActivity extends BaseActivity {

    @BindView(R.id.label)
    TextView label;
    @BindView(R.id.password_view)
    PasswordView passwordView;
    @BindView(R.id.submit)
    TextView submit;
    @BindView(R.id.get_code)
    TextView mGetCodeBtn;
    @BindView(R.id.phone)
    TextView phoneView;
    @BindView(R.id.code)
    EditText codeView;
    @BindView(R.id.captcha_code)
    EditText captcha_code;
    @BindView(R.id.captcha_img)
    ImageView captcha_img;
    @BindView(R.id.verify_phone_layout)
    View verify_phone_layout;
    @BindView(R.id.set_pass_layout)
    View set_pass_layout;

    @BindView(R.id.bg_view)
    View bgView;
    @BindView(R.id.input_parent)
    View inputParent;
    @BindView(R.id.phone_label)
    TextView phoneLabel;
    @BindView(R.id.content_layout)
    View contentLayout;
    @BindView(R.id.root_layout)
    View rootLayout;


    /**
     * An empty value means step 2 has not yet taken its first entry. Once this holds that entry,
     * the next submit is treated as the confirmation.
     */
    private String password = "";
    /**
     * Holds the SMS code captured when leaving step 1. doChangePass sends it along with the new
     * password.
     */
    private String code;
    private int code_time = 60;//mGetCodeBtn重新可以点的秒数

    /**
     * A value of 1 shows the phone-verification layout and 2 shows the password layout. Both
     * submit and onBackPressed branch on this value.
     */
    private int step = 1;
    /**
     * Holds the key that arrived with the captcha image currently shown. getVerifyCode sends it
     * with the user's answer, and it is replaced each time the captcha reloads.
     */
    private String captchaKey;

    /**
     * Holds the name taken from the start intent. onDestroy broadcasts it back with '()' appended.
     */
    private String callback;

    @Override
    protected int getContentResId() {
        return R.layout.activity_wallet_password;
    }

    @Override
    protected void onQueryArguments() {
        callback = getIntent().getStringExtra("callback");
    }

    @Override
    protected void onFindView() {
        ButterKnife.bind(this);
        // The phone comes from the cached profile. If no profile is cached, the phone text is left
        // as the layout set it.
        if (YuemimiApplication.getInstance().getMyInfo() != null) {
            phoneView.setText(YuemimiApplication.getInstance().getMyInfo().getPhone());
        }

        if (YuemimiApplication.getInstance().isNight()) {
            rootLayout.setBackgroundResource(R.color.night_222222);
            contentLayout.setBackgroundResource(R.color.black);
            bgView.setBackgroundResource(R.drawable.top_night_bg);
            inputParent.setBackgroundResource(R.drawable.night_gray_corner_bg);
            phoneLabel.setTextColor(getResColor(R.color.night_AAAAAA));
            phoneView.setTextColor(getResColor(R.color.night_AAAAAA));
            codeView.setTextColor(getResColor(R.color.night_AAAAAA));
            codeView.setHintTextColor(getResColor(R.color.night_666666));
            mGetCodeBtn.setBackgroundResource(R.drawable.night_pink_round_bg);
            submit.setBackgroundResource(R.drawable.night_pink_corner_bg);
            passwordView.setNightMode();
        }
    }

    @Override
    protected void onBindListener() {

    }

    @Override
    protected void onApplyData() {
        showLoading();
        OkGo.<String>get(HttpAPI.CAPTCHA_CODE).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The response must contain a captcha object with key and img strings. The part of
                // img after its first comma is decoded as Base64 into the bitmap shown.
                JsonObject object = new JsonParser().parse(response.body()).getAsJsonObject();
                JsonObject result = object.get("captcha").getAsJsonObject();
                captchaKey = result.get("key").getAsString();
                String imgSrc = result.get("img").getAsString();
                String base64 = imgSrc.split(",")[1];
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                captcha_img.setImageBitmap(bitmap);
                hideLoading();
            }

            @Override
            public void onError(Response<String> response) {
                showToast("网络异常,请稍后重试");
                hideLoading();
            }
        });

    }

    @OnClick(R.id.top_back)
    public void back() {
        onBackPressed();
    }

    @OnClick(R.id.captcha_img)
    public void refreshCaptcha() {
        // Tapping the image reloads the captcha, which also replaces captchaKey. The next code
        // request is then sent with the new key.
        onApplyData();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only from step 1. From step 2 it returns to phone verification
        // and drops the first password entry, so both entries must be made again.
        if (step == 1) {
            super.onBackPressed();
        } else {
            step = 1;
            verify_phone_layout.setVisibility(View.VISIBLE);
            set_pass_layout.setVisibility(View.GONE);
            password = "";
            label.setText("请设置一个新的余额操作密码");
        }
    }

    @OnClick(R.id.get_code)
    public void getVerifyCode() {
        // A code is requested only when both the phone and the captcha answer are non-empty.
        // captchaKey is sent from the most recently loaded captcha.
        String phone = phoneView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号");
            return;
        }

        String captchaValue = captcha_code.getText().toString().trim();
        if (TextUtils.isEmpty(captchaValue)) {
            showToast("请填写图片验证码");
            return;
        }
        showLoading();
        OkGo.<String>post(HttpAPI.VERIFY_CODE)
                .tag(this)
                .params("phone", phone)
                .params("captcha_value", captchaValue)
                .params("captcha_key", captchaKey)
                .headers("X-Requested-With", "XMLHttpRequest")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JsonObject ret = new JsonParser().parse(response.body()).getAsJsonObject();
                        boolean success = ret.get("success").getAsBoolean();
                        if (success) {
                            // One empty message starts the mHandler countdown, which keeps the
                            // button disabled until the countdown runs out.
                            mHandler.sendMessage(mHandler.obtainMessage());
                            showToast("验证码已发送,请注意查收");
                        } else {
                            // On failure, the server's message text is shown instead of the
                            // success toast.
                            String message = ret.get("message").getAsString();
                            showToast(message);
                        }
                        hideLoading();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        showToast("网络异常,请稍后重试");
                        hideLoading();
                    }
                });
    }

    @OnClick(R.id.submit)
    public void submit() {
        // Step 1 only checks that phone and code are non-empty. The code is not verified here; it
        // is sent to the server later together with the password.
        if (step == 1) {
            String phone = phoneView.getText().toString().trim();
            String code = codeView.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showToast("请填写手机号");
                return;
            }

            if (TextUtils.isEmpty(code)) {
                showToast("请填写验证码");
                return;
            }
            this.code = code;
            step = 2;
            verify_phone_layout.setVisibility(View.GONE);
            set_pass_layout.setVisibility(View.VISIBLE);
            passwordView.clear();
            passwordView.requestFocus();
        } else {
            String pass = passwordView.getPassword();
            // Entries shorter than 6 characters are rejected without changing the step or the
            // stored first entry.
            if (pass.length() < 6) {
                showToast("密码必须为6位");
                return;
            }

            // Example: entering 123456 stores it and asks for confirmation. Entering 123456 again
            // calls doChangePass, while entering 654321 clears the view and keeps waiting for a
            // match with 123456.
            if (TextUtils.isEmpty(password)) {
                password = pass;
                label.setText("再次输入确认您刚设置的余额操作密码");
                submit.setText("确认");
                passwordView.clear();
            } else {
                if (TextUtils.equals(password, pass)) {
                    doChangePass(password);
                } else {
                    showToast("两次密码输入不一致,请重新输入");
                    passwordView.clear();
                }
            }
        }
    }

    private void doChangePass(String password) {
        // A non-empty login token is required. It is sent as a Bearer Authorization header
        // together with the SMS code from step 1.
        String token = YuemimiApplication.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            showToast("登录信息失效,请退出登录后重新登录");
            return;
        }

        showLoading();
        PostRequest request = OkGo.<String>post(HttpAPI.SET_WALLET_PASSWORD)
                .tag(this)
                .params("password", password)
                .params("code", code);
        request.headers("Authorization", "Bearer " + token);
        request.headers("X-Requested-With", "XMLHttpRequest");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JsonObject result = new JsonParser().parse(response.body()).getAsJsonObject();
                boolean success = result.get("success").getAsBoolean();
                String text = result.get("message").getAsString();
                showToast(text);
                // The server message is shown in either case. Only a success flag closes the
                // activity, and closing it triggers the callback broadcast in onDestroy.
                if (success) {
                    finish();
                }
                hideLoading();
            }

            @Override
            public void onError(Response<String> response) {
                // On a network or HTTP error, the raw response body is used as the toast text.
                showToast(response.body());
                hideLoading();
            }
        });
    }

    /**
     * Runs the resend countdown. Each message decrements code_time and, while the value stays
     * above 0, disables the button, shows the seconds left and posts the next message one second
     * later. Starting from 60, the first message shows 59s and the 60th brings the value to 0.
     * That resets code_time to 60 and re-enables the button with its original text.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            code_time--;
            if (code_time > 0) {
                mGetCodeBtn.setEnabled(false);
                mGetCodeBtn.setText(code_time + "s");
                mHandler.sendMessageDelayed(mHandler.obtainMessage(), 1000);
            } else {
                code_time = 60;
                mGetCodeBtn.setEnabled(true);
                mGetCodeBtn.setText("获取验证码");
            }
        }

    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The broadcast is sent on every destroy, whether or not the password was set. Receivers
        // get the callback name with '()' appended, so a callback of onPass arrives as onPass().
        Intent intent = new Intent("com.welverel.yuemimi.action.DO_CALLBACK");
        intent.putExtra("callback", callback + "()");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // Removing every pending message stops a running countdown from touching the button after
        // the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
