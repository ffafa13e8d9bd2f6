/*
 * Provides a withdrawal screen where the user enters an amount, a bank card number, an opening
 * bank and a real name. submit validates these in order and stops at the first failure with a
 * toast. Once all fields pass, a wallet password dialog collects the password, and doCashout posts
 * all five values to the withdrawal endpoint, closing the screen on success. When the activity is
 * destroyed, it broadcasts the callback name it received in its intent. BaseActivity hooks supply
 * the layout, read the arguments and bind the views.
 */
package com.welverel.yuemimi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welverel.yuemimi.api.HttpAPI;
import com.welverel.yuemimi.base.BaseActivity;
import com.welverel.yuemimi.widget.WalletPassDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.math.BigDecimal;

public class CashoutActivity extends BaseActivity {

    /**
     * Name of a callback read from the launching intent, sent back with "()" appended in
     * onDestroy.
     */
    private String callback;

    @BindView(R.id.cash_num)
    EditText cashNum;

    @BindView(R.id.bank_card_num)
    EditText bankCardNum;

    @BindView(R.id.real_name)
    EditText realName;

    @BindView(R.id.kaihu_bank)
    EditText kaihuBank;

    @Override
    protected int getContentResId() {
        return R.layout.activity_cashout;
    }

    @Override
    protected void onQueryArguments() {
        // Stays null when the intent carries no "callback" extra.
        callback = getIntent().getStringExtra("callback");
    }

    @Override
    protected void onFindView() {
        // Must run before the EditText fields are used, because they stay null until bound.
        ButterKnife.bind(this);
        // The hint shows the current wallet balance as the most that can be withdrawn.
        cashNum.setHint("最多可提现" + YuemimiApplication.getInstance().getMyInfo().getWallet());
    }

    @Override
    protected void onBindListener() {

    }

    @Override
    protected void onApplyData() {

    }

    @OnClick(R.id.top_back)
    public void back() {
        onBackPressed();
    }

    @OnClick(R.id.submit)
    public void submit() {
        // Trimmed so that an entry of only spaces counts as empty.
        String cash_num = cashNum.getText().toString().trim();
        if (TextUtils.isEmpty(cash_num)) {
            showToast("提现金额不能为空");
            return;
        }

        BigDecimal decimal;
        try {
            // BigDecimal parses decimal text exactly: "12.50" passes, while "12,5" or "abc" throws
            // and is reported as a format error.
            decimal = new BigDecimal(cash_num);
        } catch (NumberFormatException e) {
            showToast("提现金额格式不正确");
            return;
        }
        // compareTo returns -1 only when the amount is below 10, so exactly 10 is accepted and
        // 9.99 is rejected.
        if (decimal.compareTo(new BigDecimal("10")) == -1) {
            showToast("最小提现金额为10元");
            return;
        }

        String wallet = YuemimiApplication.getInstance().getMyInfo().getWallet();
        // The upper bound is the wallet balance and is inclusive: with a balance of "50", an
        // amount of 50 passes and 50.01 is rejected.
        if (decimal.compareTo(new BigDecimal(wallet)) == 1) {
            showToast("最大提现金额为" + wallet + "元");
            return;
        }

        String bank_card_num = bankCardNum.getText().toString().trim();
        if (TextUtils.isEmpty(bank_card_num)) {
            showToast("银行卡号不能为空");
            return;
        }

        String kaihu_bank = kaihuBank.getText().toString().trim();
        if (TextUtils.isEmpty(kaihu_bank)) {
            showToast("开户银行不能为空");
            return;
        }

        String real_name = realName.getText().toString().trim();
        if (TextUtils.isEmpty(real_name)) {
            showToast("真实姓名不能为空");
            return;
        }

        // The password is asked for only after every field passes. complete hands it to doCashout
        // together with the validated strings, and the second builder argument is null.
        new WalletPassDialog(mContext)
                .builder(new WalletPassDialog.OnPasswordCompleteListener() {
                    @Override
                    public void complete(String walletPassword) {

                        doCashout(bank_card_num,
                                kaihu_bank,
                                real_name,
                                cash_num,
                                walletPassword);
                    }
                }, null)
                .show();
    }

    private void doCashout(String bank_card_num,
                           String kaihu_bank,
                           String real_name,
                           String cash_num,
                           String walletPassword) {
        showLoading();
        // The amount is sent as the trimmed text the user typed, not as the parsed BigDecimal.
        OkGo.<String>post(HttpAPI.WITH_DRAW)
                .tag(this)
                .params("bank_code", bank_card_num)
                .params("open_bank", kaihu_bank)
                .params("name", real_name)
                .params("amount", cash_num)
                .params("wallet_password", walletPassword)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {

                        // Expects a JSON object with a boolean "success" and a string "message",
                        // and the server message is shown in both outcomes.
                        JsonObject jsonObject = new JsonParser().parse(response.body()).getAsJsonObject();
                        boolean isSuccess = jsonObject.get("success").getAsBoolean();
                        String message = jsonObject.get("message").getAsString();

                        showToast(message);
                        hideLoading();

                        if (isSuccess) {
                            // Finishing leads to onDestroy, which sends the callback broadcast.
                            finish();
                        } else {
                            // code 1: run the submit flow again
                            if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 1) {
                                // submit validates the fields again and reopens the password
                                // dialog.
                                submit();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a network or HTTP failure, a generic toast is shown and the loading
                        // indicator is cleared, while the entered fields are kept for a retry.
                        showToast("网络异常,请稍后重试");
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Sent on every destroy, whether or not a withdrawal succeeded.
        Intent intent = new Intent("com.welverel.yuemimi.action.DO_CALLBACK");
        intent.putExtra("callback", callback + "()");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        super.onDestroy();
    }
}
