package com.welverel.yuemimi;

import android.app.Application;
import android.content.res.Configuration;

import com.google.gson.JsonObject;
import com.welverel.yuemimi.bean.MyInfo;

/**
 * Holds the signed-in user: the user info saved by the page and the profile fetched at start.
 */
public class YuemimiApplication extends Application {

    private static YuemimiApplication instance;

    private MyInfo myInfo;
    private JsonObject userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static YuemimiApplication getInstance() {
        return instance;
    }

    public MyInfo getMyInfo() {
        return myInfo;
    }

    public void setMyInfo(MyInfo myInfo) {
        this.myInfo = myInfo;
    }

    public void setUserInfo(JsonObject userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The "token" of the user info, or null when there is none.
     */
    public String getToken() {
        if (userInfo == null || !userInfo.has("token")) {
            return null;
        }
        return userInfo.get("token").getAsString();
    }

    public boolean isNight() {
        int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
