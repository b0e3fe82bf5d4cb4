/*
 * Hosts a web game in a full-screen X5 WebView. onCreate hides the navigation bar, finds the
 * layout and views by resource name, and attaches the JavaScript bridge and web clients. It then
 * starts WXCommPlatform init, and loadGameUrl loads the URL that onInitSuccess returns. Three
 * static flags carry load state between callbacks: isLoadUrl marks a navigation in progress,
 * isError keeps the retry overlay rl_status shown, and isGameLoaded limits the game-loaded report
 * to once. Lifecycle, permission and activity-result events are forwarded to the platform, and
 * Back asks before finishing.
 */
package com.wx.hh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.wx.platform.WXCommPlatform;
import com.wx.platform.callback.WXInitListener;
import com.wx.platform.utils.LogTools;
import com.wx.utils.WXX5Webview;

public class HhMainActivity extends Activity {
    private static final int REQUEST_CODE = 98000;
    private static final int REQUEST_CODE_PHONE = 12000;
    private static final String TAG = "wx_MainActivity";
    /**
     * Empty until onInitSuccess stores the platform's URL; while empty, onPageFinished never
     * reports the game as loaded.
     */
    private static String GAME_URL = "";
    /**
     * These flags are static, so they keep their values across new instances of this activity in
     * the same process; isGameLoaded is never set back to false here.
     */
    private static boolean isGameLoaded = false; //游戏是否加载完成
    private static boolean isError = false; //是否显示错误页
    private static boolean isLoadUrl = true; //是否正在加载页面
    private View rl_status, ll_status;
    private WXX5Webview mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigationBar(getWindow());
        // The layout and every view id are resolved by name at run time, so p_activity_main,
        // webview, rl_status and ll_status must exist in the app's resources.
        setContentView(getResources().getIdentifier("p_activity_main", "layout", getPackageName()));
        initView();
        initEvent();
        initData();
        // Init starts only after the views and clients are set up, because its success callback
        // loads the URL into mWebView.
        WXCommPlatform.getInstance().init(this, new WXInitListener() {
            @Override
            public void onInitSuccess(String url) {
                GAME_URL = url;
                loadGameUrl();
            }

            @Override
            public void onInitFailure(String msg) {
                LogTools.e(TAG, "初始化失败咯...");
            }
        });
    }

    private void initView() {
        mWebView = findViewById(getResources()
                .getIdentifier("webview", "id", getPackageName()));
        // Page scripts reach the WXX5Webview.Play800JSAPI object through the global name
        // WXJsCallBack; it is attached before any URL is loaded.
        mWebView.addJavascriptInterface(new WXX5Webview.Play800JSAPI(this), "WXJsCallBack");
        rl_status = findViewById(getResources().getIdentifier("rl_status", "id", getPackageName()));
        ll_status = findViewById(getResources().getIdentifier("ll_status", "id", getPackageName()));
    }

    private void initEvent() {
        // Retry on the error overlay: clearing isError lets the next onPageFinished hide the
        // overlay, and setting isLoadUrl lets a new main-frame error show it again.
        ll_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isError = false;
                isLoadUrl = true;
                mWebView.reload();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                Log.e(TAG, "onReceivedSslError error ===> " + error.getUrl());
                handler.cancel();// 证书无效时取消加载
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                Log.e(TAG, "onPageStarted URL ===> " + url);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                // With a null request nothing is logged, and the error is handled as a main-frame
                // error.
                super.onReceivedError(webView, request, error);
                if (request != null)
                    Log.e(TAG, "onReceivedError error ===> " + request.getUrl());
                // Errors of the page's images or scripts are only logged.
                if (request != null && !request.isForMainFrame())
                    return;
                // The overlay only appears while a navigation is in progress. After onPageFinished
                // clears isLoadUrl, later errors are only logged.
                if (isLoadUrl) {
                    showErrorPage();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                Log.e(TAG, "onPageFinished URL ===> " + url);
                // Reports the game as loaded on the first finished page whose URL is non-empty and
                // differs from GAME_URL. Example: with GAME_URL A, finishing A reports nothing; a
                // later finish at B calls onGameLoaded and sets isGameLoaded, so no later page
                // reports again.
                if (!isGameLoaded && !TextUtils.isEmpty(GAME_URL) && !TextUtils.isEmpty(url) && !GAME_URL.equals(url)) {
                    Log.e(TAG, "加载结束1... " + GAME_URL);
                    isGameLoaded = true;
                    WXCommPlatform.getInstance().onGameLoaded(HhMainActivity.this);
                }
                // If an error arrived during this load, isError keeps the overlay up; otherwise a
                // leftover overlay is removed.
                if (!isError)
                    hideErrorPage();
                // From here until the next navigation, retry or loadGameUrl, errors no longer show
                // the overlay.
                isLoadUrl = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "URL3 ===> " + url);
                // weixin: and alipays: links are handed to another app through a view intent, and
                // returning true keeps the WebView from loading them. If no app matches, a toast
                // asks the user to check the client is installed.
                if (url.startsWith("weixin:") || url.startsWith("alipays:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getBaseContext(), "请检测是否安装客户端", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.startsWith("bytedance://")) {
                    return true;
                }
                Log.e(TAG, "URL2 ===> " + url);
                // Any other URL loads in the WebView and counts as a navigation in progress for
                // onReceivedError.
                isLoadUrl = true;
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Marks the error state and shows the retry overlay; the visibility check skips the call when
     * it is already shown.
     */
    private void showErrorPage() {
        isError = true;
        if (rl_status.getVisibility() != View.VISIBLE)
            rl_status.setVisibility(View.VISIBLE);
    }

    private void hideErrorPage() {
        isError = false;
        if (rl_status.getVisibility() != View.GONE)
            rl_status.setVisibility(View.GONE);
    }

    /**
     * Sets isLoadUrl before loading so that an error on the very first page still shows the
     * overlay.
     */
    private void loadGameUrl() {
        isLoadUrl = true;
        mWebView.loadUrl(GAME_URL);
    }

    /**
     * Hides the navigation bar at once, then reapplies a full-screen flag set on every system UI
     * visibility change. KitKat and later use the sticky immersive flag, while older versions use
     * low profile.
     */
    private void hideNavigationBar(final Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int systemUi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LOW_PROFILE;
                systemUi |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                window.getDecorView().setSystemUiVisibility(systemUi);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WXCommPlatform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to the exit dialog; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCPExitView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the positive button finishes the activity; the negative button's empty listener just
     * lets the dialog close.
     */
    private void showCPExitView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("系统提示");
        builder.setMessage("是否退出游戏？");
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WXCommPlatform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WXCommPlatform.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy(); // stops the page and frees the bridge that holds this activity
        WXCommPlatform.getInstance().onDestroy(this);
    }

    /**
     * Also receives the result of the weixin:/alipays: intent started with request code 1, which
     * is passed to the platform like any other.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WXCommPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    private void initData() {
    }

}
