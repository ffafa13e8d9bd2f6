/*
 * Shows a splash screen that displays an image from external storage when that file exists,
 * requests storage-write and Wi-Fi-state permissions, then waits to be closed. It closes one
 * second after a local SPLASH_FINISH broadcast arrives. If permissions are denied, it opens
 * MainActivity with a finish extra and closes one second after the denial. The receiver is
 * registered in onBindListener and unregistered in onDestroy.
 */
package com.welverel.yuemimi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welverel.yuemimi.base.BaseActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Points to a fixed file under the external storage root. onFindView checks for it only once,
     * when the views are set up.
     */
    private String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yuemimi/splash.png";
    private SplashBroadcastReceiver mReceiver;
    /**
     * Action name that other components send through LocalBroadcastManager to close this screen.
     */
    public static final String SPLASH_FINISH = "com.welverel.yuemimi.action.SPLASH_FINISH";

    @BindView(R.id.splash_img)
    ImageView splash_img;

    @Override
    protected int getContentResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onFindView() {
        ButterKnife.bind(this);
        File imgFile = new File(mPath);
        // Without the file, the image view is hidden.
        if (imgFile.exists()) {
            splash_img.setVisibility(View.VISIBLE);
            splash_img.setImageURI(Uri.fromFile(imgFile));
        }else{
            splash_img.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindListener() {
        mReceiver = new SplashBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SPLASH_FINISH);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);

    }

    /**
     * Decodes the file at path into a bitmap. On a read failure it prints the stack trace and
     * returns null, and try-with-resources closes the stream in both cases.
     */
    public static Bitmap getLocalBitmap(String path) {
        try (FileInputStream fis = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onApplyData() {
        // On denial a toast is shown. One second later MainActivity is started with finish set to
        // true, and this screen closes.
        AndPermission.with(this).runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CHANGE_WIFI_STATE")
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        showToast("没有权限");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mContext, MainActivity.class);
                                intent.putExtra("finish",true);
                                startActivity(intent);
                                finish();
                            }
                        }, 1000);
                    }
                }).start();
    }

    private class SplashBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closing happens one second after the broadcast arrives. The intent's contents are
            // not read.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }
    }
}
