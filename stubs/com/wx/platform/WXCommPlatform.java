/*
 * Stand-in for the platform SDK's WXCommPlatform. init hands on the game URL from the settings; the
 * platform's server can't be had, so the other calls only log what they got.
 */
package com.wx.platform;

import android.app.Activity;
import android.content.Intent;

import com.wx.platform.callback.WXInitListener;
import com.wx.platform.utils.LogTools;
import com.wx.utils.WXSetting;
import com.wx.utils.WXSettingHepler;

import java.util.Arrays;

public class WXCommPlatform {
    private static final String TAG = "WXCommPlatform";
    private static WXCommPlatform instance;

    public static synchronized WXCommPlatform getInstance() {
        if (instance == null)
            instance = new WXCommPlatform();
        return instance;
    }

    public void init(Activity activity, WXInitListener listener) {
        WXSetting setting = WXSettingHepler.getInstance().getWXSetting();
        if (setting == null || !setting.isSuccessful()) {
            LogTools.e(TAG, "init failure: settings not loaded or no game_url");
            listener.onInitFailure("settings not loaded or no game_url");
            return;
        }
        LogTools.e(TAG, "init success: " + setting.getGameUrl());
        listener.onInitSuccess(setting.getGameUrl());
    }

    public void onGameLoaded(Activity activity) {
        LogTools.e(TAG, "onGameLoaded " + activity.getLocalClassName());
    }

    public void onResume(Activity activity) {
        LogTools.e(TAG, "onResume " + activity.getLocalClassName());
    }

    public void onPause(Activity activity) {
        LogTools.e(TAG, "onPause " + activity.getLocalClassName());
    }

    public void onDestroy(Activity activity) {
        LogTools.e(TAG, "onDestroy " + activity.getLocalClassName());
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogTools.e(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogTools.e(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
