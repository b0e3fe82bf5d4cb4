/* Stand-in for the platform SDK's ad service, which can't be had: it only logs that the ad plugin started. */
package com.wx.platform;

import android.app.Application;

import com.wx.platform.utils.LogTools;

public class WXInterfaceAd {
    private static final String TAG = "WXInterfaceAd";
    private static WXInterfaceAd instance;

    public static synchronized WXInterfaceAd getInstance() {
        if (instance == null)
            instance = new WXInterfaceAd();
        return instance;
    }

    public void onCreateApplication(Application application) {
        LogTools.e(TAG, "广告插件已启动: " + application.getPackageName());
    }
}
