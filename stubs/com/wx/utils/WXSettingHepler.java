/* Stand-in for the platform SDK's WXSettingHepler: reads the game settings from the app's assets. */
package com.wx.utils;

import android.content.Context;

import com.wx.platform.utils.LogTools;

import java.io.InputStream;
import java.util.Properties;

public class WXSettingHepler {
    private static final String TAG = "WXSettingHepler";
    private static final String SETTING_FILE = "wx_setting.properties";
    private static WXSettingHepler instance;
    private WXSetting mWXSetting;

    public static synchronized WXSettingHepler getInstance() {
        if (instance == null)
            instance = new WXSettingHepler();
        return instance;
    }

    public void initWXSetting(Context context) {
        Properties properties = new Properties();
        boolean read = false;
        try {
            InputStream in = context.getAssets().open(SETTING_FILE);
            try {
                properties.load(in);
                read = true;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogTools.e(TAG, "读取配置失败: " + e);
        }
        mWXSetting = new WXSetting(read, properties.getProperty("game_url", "").trim());
        LogTools.e(TAG, "配置读取: " + mWXSetting.isSuccessful() + " game_url=" + mWXSetting.getGameUrl());
    }

    public WXSetting getWXSetting() {
        return mWXSetting;
    }
}
