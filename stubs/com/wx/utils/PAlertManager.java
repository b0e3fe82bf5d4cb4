/* Stand-in for the platform SDK's PAlertManager: a modal loading dialog. */
package com.wx.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class PAlertManager {
    private ProgressDialog mLoadingView;

    public void showLoadingView(Activity activity, String text) {
        mLoadingView = ProgressDialog.show(activity, null, text, true, false);
    }

    public void dissmissLoadingView() {
        if (mLoadingView != null && mLoadingView.isShowing())
            mLoadingView.dismiss();
    }
}
