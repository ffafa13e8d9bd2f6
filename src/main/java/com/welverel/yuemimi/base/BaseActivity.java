/*
 * Gives every screen one start-up order and shared helpers for toasts, a loading dialog and
 * colours. onCreate sets mContext before anything else, then sets the content view and calls the
 * argument, view, listener and data hooks one after another, so views found in onFindView are
 * ready for the listener and data steps.
 */
package com.welverel.yuemimi.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Runs each screen's steps in order: content view, arguments, views, listeners, data.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    /**
     * Created on the first showLoading and reused, so repeated calls show the same dialog.
     */
    private ProgressDialog mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getContentResId());
        onQueryArguments();
        onFindView();
        onBindListener();
        onApplyData();
    }

    protected abstract int getContentResId();

    protected void onQueryArguments() {
    }

    protected abstract void onFindView();

    protected abstract void onBindListener();

    protected abstract void onApplyData();

    protected void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading() {
        if (mLoading == null) {
            mLoading = new ProgressDialog(this);
            mLoading.setMessage("加载中...");
        }
        mLoading.show();
    }

    /**
     * Does nothing if showLoading was never called.
     */
    protected void hideLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    protected int getResColor(int id) {
        return ContextCompat.getColor(mContext, id);
    }
}
