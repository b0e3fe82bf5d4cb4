/* Stand-in for the platform SDK's WXSetting: the settings that WXSettingHepler read. */
package com.wx.utils;

import android.text.TextUtils;

public class WXSetting {
    private final boolean read;
    private final String gameUrl;

    WXSetting(boolean read, String gameUrl) {
        this.read = read;
        this.gameUrl = gameUrl;
    }

    /* true only when the settings file was read and holds a game URL */
    public boolean isSuccessful() {
        return read && !TextUtils.isEmpty(gameUrl);
    }

    public String getGameUrl() {
        return gameUrl;
    }
}
