/* Stand-in for the platform SDK's WXInitListener: the result of WXCommPlatform.init. */
package com.wx.platform.callback;

public interface WXInitListener {
    void onInitSuccess(String url);

    void onInitFailure(String msg);
}
