/*
 * Checks the splash screen without a backend. The splash image shows only when yuemimi/splash.png
 * exists in external storage. Denied permissions lead to a toast and then a start of the main
 * screen with finish set. The static bitmap loader returns null for a missing file. The custom
 * ImageDecoder shadow lets the file-based image load under Robolectric.
 */
package com.welverel.yuemimi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.yanzhenjie.permission.PermissionActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class SplashActivityTest {

    /**
     * A tiny PNG written to disk so the image view has real bytes to decode.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final File splashFile = new File(Environment.getExternalStorageDirectory(), "yuemimi/splash.png");

    @Test
    public void splashImageShowsOnlyWhenDownloaded() throws Exception {
        // Built before the file exists, so the image view stays GONE. The file has to be written
        // before the second activity is built.
        SplashActivity without = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, without.splash_img.getVisibility());
        splashFile.getParentFile().mkdirs();
        Files.write(splashFile.toPath(), PNG);
        SplashActivity with = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, with.splash_img.getVisibility());
        assertNotNull(with.splash_img.getDrawable());
    }

    @Test
    public void deniedPermissionsCloseTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The permission request goes through the library's own activity, started from the splash.
        Intent ask = shadowOf(splash).getNextStartedActivity();
        // AndPermission asks in its own screen; the test gives Android's answer there.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CHANGE_WIFI_STATE"},
                request.requestedPermissions);
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The toast shows soon after the denial. The splash is still open 1099 ms in and finishing
        // at 1100 ms, when it starts the main screen with finish=true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("finish", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void localBitmapIsReadFromAFileOrNull() throws Exception {
        File file = File.createTempFile("img", ".png");
        Files.write(file.toPath(), PNG);
        // A readable file gives a bitmap, and a missing path returns null rather than throwing.
        assertNotNull(SplashActivity.getLocalBitmap(file.getPath()));
        assertNull(SplashActivity.getLocalBitmap(file.getPath() + ".missing"));
    }
}
