package com.welverel.yuemimi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. A value is kept and read by the type of the value or the default given.
 */
public class PrefrenceUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("yuemimi", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return preferences(context).getInt(key, (Integer) defaultValue);
        }
        return preferences(context).getString(key, (String) defaultValue);
    }
}
