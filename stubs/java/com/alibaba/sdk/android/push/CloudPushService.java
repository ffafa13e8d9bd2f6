/*
 * Stand-in of the push service (the real SDK is not served): it answers a bind at once and
 * refuses an empty account.
 */
package com.alibaba.sdk.android.push;

public class CloudPushService {

    public void bindAccount(String account, CommonCallback callback) {
        if (account == null || account.isEmpty()) {
            callback.onFailed("ACCOUNT_EMPTY", "account is empty");
            return;
        }
        callback.onSuccess(account);
    }
}
