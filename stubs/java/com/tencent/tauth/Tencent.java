/* Stand-in of the QQ SDK (not served): an instance for the app, nothing more. */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }
}
