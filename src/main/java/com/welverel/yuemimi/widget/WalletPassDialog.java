/*
 * Builds an alert dialog around a PasswordView and hands the entry to a listener as soon as it
 * reaches six characters. builder must run before show, since show uses the dialog that builder
 * creates; cancelling goes to the cancel listener instead.
 */
package com.welverel.yuemimi.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Asks the wallet password and hands it on once its six digits are in.
 */
public class WalletPassDialog {

    public interface OnPasswordCompleteListener {
        void complete(String password);
    }

    private final Context mContext;
    private AlertDialog mDialog;

    public WalletPassDialog(Context context) {
        mContext = context;
    }

    public WalletPassDialog builder(final OnPasswordCompleteListener listener, DialogInterface.OnCancelListener cancelListener) {
        PasswordView passwordView = new PasswordView(mContext, null);
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle("请输入余额操作密码")
                .setView(passwordView)
                .setOnCancelListener(cancelListener)
                .create();
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The view caps the length at six, so this fires on the sixth digit; the dialog is
                // dismissed first, then the listener gets the text.
                if (s.length() == 6) {
                    mDialog.dismiss();
                    listener.complete(s.toString());
                }
            }
        });
        // Returns this so show can be chained.
        return this;
    }

    public void show() {
        mDialog.show();
    }
}
