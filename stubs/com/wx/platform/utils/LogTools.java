/* Stand-in for the platform SDK's LogTools: writes to android.util.Log. */
package com.wx.platform.utils;

import android.util.Log;

public class LogTools {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
