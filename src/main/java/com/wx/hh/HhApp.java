/*
 * Initializes the process-wide services when the app starts: the settings helper first, then the
 * ad plugin, then the X5 web engine. The engine step turns off reading the device id, Android id
 * and subscriber id, passes two loader options, and starts the engine in the background. The
 * result is only written to the log.
 */
package com.wx.hh;

import android.app.Application;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.wx.platform.WXInterfaceAd;
import com.wx.utils.WXSettingHepler;

import java.util.HashMap;

public class HhApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        WXSettingHepler.getInstance().initWXSetting(this); //初始化 WXSetting
        WXSettingHepler.getInstance().getWXSetting().isSuccessful();//是否初始化成功

        WXInterfaceAd.getInstance().onCreateApplication(this); //初始化广告插件
        initTBS();
    }

    /* 初始化X5内核 */
    private void initTBS() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Loaded) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                Log.i("wx_初始化X5内核", "加载内核是否成功:" + isX5Loaded);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        // 不允许获取设备id和android id
        QbSdk.canGetDeviceId(false);
        QbSdk.canGetAndroidId(false);
        QbSdk.canGetSubscriberId(false);

        // X5内核初始化接口
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);  //X5内核优化
        // Returns before the engine is ready; cb.onViewInitFinished later logs whether the X5 core
        // loaded.
        QbSdk.initX5Environment(getBaseContext(), cb);
    }
}
