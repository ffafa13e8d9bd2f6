package com.welverel.yuemimi.util;

import android.content.Context;
import android.webkit.WebView;

public class WebCacheUtil {

    /**
     * Clears the web view's cache, held in common by all of the app's web views, with its files.
     */
    public static void clearCache(Context context) {
        new WebView(context).clearCache(true);
    }
}
