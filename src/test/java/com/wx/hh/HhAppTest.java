/*
 * Starting the application under Robolectric must leave the settings read with a game URL, start
 * the ad stub exactly once and begin X5 initialisation, whose result arrives later and is polled
 * for.
 */
package com.wx.hh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.smtt.sdk.QbSdk;
import com.wx.utils.WXSettingHepler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HhAppTest {
    @Test
    public void startReadsSettingsStartsAdsAndInitsX5() throws InterruptedException {
        // the SDK answers from its own thread through the main looper
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("wx_初始化X5内核").isEmpty(); i++) {
            // Waits for the SDK's callback for up to 50 rounds of 100 ms, about 5 s. Each sleep
            // gives the SDK thread time to post, and idleMainLooper then runs what it posted.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(WXSettingHepler.getInstance().getWXSetting().isSuccessful());
        assertEquals(1, ShadowLog.getLogsForTag("WXInterfaceAd").size());
        assertTrue(QbSdk.getIsInitX5Environment());
        assertEquals("加载内核是否成功:false", ShadowLog.getLogsForTag("wx_初始化X5内核").get(0).msg);
    }
}
