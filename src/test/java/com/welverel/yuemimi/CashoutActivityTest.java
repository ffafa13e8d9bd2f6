/*
 * Drives the withdrawal screen under Robolectric against a mock backend. Each test starts with a
 * wallet balance of 100.00, fills the four form fields and taps submit. When validation passes, it
 * types a password into the dialog that appears. The first test checks the form body posted to
 * /api/wallet/withdraw, the toast and the callback named in the launch intent. The second walks
 * the validation messages in order, and the third shows that only a code 1 reply reopens the
 * password dialog.
 */
package com.welverel.yuemimi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.welverel.yuemimi.bean.MyInfo;
import com.welverel.yuemimi.widget.PasswordView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CashoutActivityTest extends BackendTest {

    /**
     * Runs before every test, so both the amount hint and the upper limit read 100.00. The 100.01
     * and 100.00 cases below depend on this value.
     */
    @Before
    public void withWallet() {
        YuemimiApplication.getInstance().setMyInfo(new Gson().fromJson("{\"wallet\":\"100.00\"}", MyInfo.class));
    }

    private CashoutActivity cashout;

    /**
     * Sets all four fields, then clicks submit. Idling the main looper lets any toast or dialog
     * posted by the click appear before the caller asserts.
     */
    private void fill(String amount, String card, String bank, String name) {
        cashout.cashNum.setText(amount);
        cashout.bankCardNum.setText(card);
        cashout.kaihuBank.setText(bank);
        cashout.realName.setText(name);
        cashout.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of a view tree for the first PasswordView, returning null if there is
     * none. For a leaf view the loop ends at once because the ViewGroup check fails.
     */
    static PasswordView passwordIn(View view) {
        if (view instanceof PasswordView) {
            return (PasswordView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PasswordView found = passwordIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Expects the newest dialog to be open, then enters the password and asserts that the dialog
     * closed by itself, so setting six digits is what submits. It returns the dialog so a caller
     * can compare it with a later one.
     */
    private Dialog enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        passwordIn(dialog.getWindow().getDecorView()).setText(password);
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void withdrawalIsSentAfterThePassword() throws Exception {
        ActivityController<CashoutActivity> controller =
                Robolectric.buildActivity(CashoutActivity.class, new Intent().putExtra("callback", "onCash"));
        cashout = start(controller);
        // The hint is built from the wallet value set in withWallet.
        assertEquals("最多可提现100.00", cashout.cashNum.getHint().toString());
        answer("/api/wallet/withdraw", "{\"success\":true,\"message\":\"提现申请已提交\"}");
        fill("10", "6222", "工商银行", "张三");
        enterPassword("123456");
        RecordedRequest request = request("/api/wallet/withdraw");
        // Checks the exact field order and the percent-encoded UTF-8 values of the form body, with
        // the password appended last.
        assertEquals("bank_code=6222&open_bank=%E5%B7%A5%E5%95%86%E9%93%B6%E8%A1%8C&name=%E5%BC%A0%E4%B8%89&amount=10"
                + "&wallet_password=123456", request.getBody().readUtf8());
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(cashout.isFinishing());
        // The callback only shows up after the activity is destroyed and the looper idled, so the
        // list is read after teardown.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onCash()", callbacks.get(0));
    }

    @Test
    public void eachFieldIsChecked() {
        cashout = start(CashoutActivity.class);
        // Each row holds amount, card, bank, name and the expected toast. The amount is checked
        // first: empty, unparsable, below 10, then above the 100.00 balance. Card, bank and name
        // follow. No row may open the password dialog.
        String[][] cases = {
                {"", "6222", "bank", "name", "提现金额不能为空"},
                {".", "6222", "bank", "name", "提现金额格式不正确"},
                {"9.99", "6222", "bank", "name", "最小提现金额为10元"},
                {"100.01", "6222", "bank", "name", "最大提现金额为100.00元"},
                {"50", "", "bank", "name", "银行卡号不能为空"},
                {"50", "6222", "", "name", "开户银行不能为空"},
                {"50", "6222", "bank", "", "真实姓名不能为空"}};
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // An amount exactly equal to the balance passes the upper bound and brings up the password
        // dialog.
        fill("100.00", "6222", "bank", "name");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongPasswordAsksAgainOtherFailuresOnlyTell() throws Exception {
        cashout = start(CashoutActivity.class);
        // Code 1 marks a wrong password. The first dialog closes and a new one is shown, so the
        // user can retry without refilling the form.
        answer("/api/wallet/withdraw", "{\"success\":false,\"message\":\"余额操作密码错误\",\"code\":1}");
        fill("20", "6222", "bank", "name");
        Dialog first = enterPassword("111111");
        request("/api/wallet/withdraw");
        assertEquals("余额操作密码错误", ShadowToast.getTextOfLatestToast());
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);

        // Any other failure code only shows the message. The dialog stays closed and the screen
        // stays open.
        answer("/api/wallet/withdraw", "{\"success\":false,\"message\":\"余额不足\",\"code\":2}");
        enterPassword("222222");
        request("/api/wallet/withdraw");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cashout.isFinishing());

        // An HTTP 500 shows the generic network-error toast instead of a server message.
        answer("/api/wallet/withdraw", new MockResponse().setResponseCode(500));
        fill("20", "6222", "bank", "name");
        enterPassword("333333");
        request("/api/wallet/withdraw");
        assertEquals("网络异常,请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
