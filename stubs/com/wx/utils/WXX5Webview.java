/* Stand-in for the platform SDK's WXX5Webview: the X5 WebView that hosts the game, JavaScript on. */
package com.wx.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class WXX5Webview extends WebView {
    public WXX5Webview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true); // the game page and WXJsCallBack need it
    }

    /* The object the game page reaches as WXJsCallBack. */
    public static class Play800JSAPI {
        private final Activity mActivity;

        public Play800JSAPI(Activity activity) {
            mActivity = activity;
        }
    }
}
