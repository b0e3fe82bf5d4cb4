/* Stand-in for the platform SDK's TWebView: the system WebView that hosts the game, JavaScript on. */
package com.wx.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TWebView extends WebView {
    public TWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true); // the game page and WXJsCallBack need it
    }
}
