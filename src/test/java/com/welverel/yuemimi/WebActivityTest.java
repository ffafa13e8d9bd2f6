/*
 * Checks the generic web screen: it loads the url extra and shows a loading dialog until the page
 * finishes. On back, once the page has sent jsReady, it hands the key to the page instead of
 * closing.
 */
package com.welverel.yuemimi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class WebActivityTest extends BackendTest {

    @Test
    public void loadsTheUrlAndGivesBackToThePage() throws Exception {
        Intent intent = new Intent().putExtra("url", "http://localhost/help");
        WebActivity web = start(Robolectric.buildActivity(WebActivity.class, intent));
        assertEquals("http://localhost/help", lastUrl(web.mWebView));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(web.mWebView).getWebViewClient().onPageFinished(web.mWebView, "http://localhost/help");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        // Before jsReady, back leaves the web view's URL unchanged. After it, the page gets
        // onDeviceBackButtonClick and the screen stays open.
        web.onBackPressed();
        assertEquals("http://localhost/help", lastUrl(web.mWebView));
        page(web.mWebView, "jsReady");
        web.onBackPressed();
        assertEquals("javascript:YmmAppCall.onDeviceBackButtonClick();", lastUrl(web.mWebView));
        assertFalse(web.isFinishing());
    }
}
