/*
 * Runs every test twice, once against HhMainActivity and once against HhMainActivity2, using
 * Robolectric's parameterized runner. Before each test, reflection puts the screen's static flags
 * back to process-start values. Each test then builds the activity through setup and calls the
 * system WebView's client callbacks directly, since the shadow WebView only records loads and
 * fetches nothing. Assertions read the retry overlay's visibility, the shadow WebView's loads and
 * reloads, started intents, dialogs, toasts and the lines the platform stub logs. LoadingViewTest
 * reuses the static helpers, so they must stay static and package-visible.
 */
package com.wx.hh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wx.utils.WXSettingHepler;
import com.wx.utils.WXX5Webview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/* Both game screens, driven through the system WebView's client as the WebView calls it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * The init-failure test reads the first line logged under this tag, so it must match the tag
     * the screens log with.
     */
    private static final String TAG = "wx_MainActivity";
    /**
     * The activity class for this run; start() builds it and resetStaticFlags() writes its static
     * fields.
     */
    private final Class<? extends Activity> screen;
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    public GameScreenTest(String name, Class<? extends Activity> screen) {
        this.screen = screen;
    }

    /**
     * Each row is {label, activity class}. The {0} pattern makes the label the name of each run,
     * so a failure shows which screen broke.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{{"HhMainActivity", HhMainActivity.class}, {"HhMainActivity2", HhMainActivity2.class}});
    }

    @Before
    public void resetStaticFlags() throws Exception {
        // the screens keep these static for the process; each test starts as a fresh process would
        Map<String, Object> start = new HashMap<>();
        start.put("GAME_URL", "");
        // Without this reset, a flag left true by an earlier test would keep
        // gameLoadedReportedOnceAndNotForGameUrl from seeing its single report.
        start.put("isGameLoaded", false);
        start.put("isError", false);
        start.put("isLoadUrl", true);
        // Each key must be a field declared on the screen class itself, or getDeclaredField throws
        // and the test fails in setup. Passing null as the target works only because the fields
        // are static, and reflection unboxes the Boolean values for boolean fields.
        for (Map.Entry<String, Object> e : start.entrySet()) {
            Field f = screen.getDeclaredField(e.getKey());
            f.setAccessible(true);
            f.set(null, e.getValue());
        }
    }

    private void start() {
        // setup() runs create, start, postCreate, resume and visible, so init and the first
        // loadUrl have happened before any assertion. The controller is kept so a later test can
        // drive pause, stop and destroy.
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
    }

    /* the harmless mistake in the settings: game_url left empty */
    static void emptyGameUrl() throws Exception {
        // Overwrites the private gameUrl of the shared settings object; WXSetting.isSuccessful
        // needs a non-empty URL, so init then fails. It must run before start(), because setup is
        // when the screen reads the settings.
        Field f = WXSettingHepler.getInstance().getWXSetting().getClass().getDeclaredField("gameUrl");
        f.setAccessible(true);
        f.set(WXSettingHepler.getInstance().getWXSetting(), "");
    }

    static View view(Activity activity, String name) {
        // Resolves the id by resource name at runtime, so the same lookup works in both screens'
        // layouts.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /* the system WebView: TWebView itself, or the one that the X5 WebView wraps */
    static WebView web(Activity activity) {
        View v = view(activity, "webview");
        // Either way, the shadow of the returned system WebView holds the client, the JavaScript
        // interfaces and the loaded URLs that the tests inspect. The cast throws if the view is
        // neither kind.
        return v instanceof WXX5Webview ? (WebView) ((WXX5Webview) v).getView() : (WebView) v;
    }

    static WebViewClient client(Activity activity) {
        // Reads back the client the screen installed; calling it directly stands in for the
        // WebView's own network events.
        return shadowOf(web(activity)).getWebViewClient();
    }

    static String gameUrl() {
        return WXSettingHepler.getInstance().getWXSetting().getGameUrl();
    }

    /**
     * Simulates a failed host lookup for the game URL; -2 equals WebViewClient.ERROR_HOST_LOOKUP.
     * mainFrame picks between an error for the page itself (true) and one for a resource inside it
     * (false).
     */
    static void error(Activity activity, final boolean mainFrame) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(gameUrl()); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        client(activity).onReceivedError(web(activity), request, error);
    }

    private int status() {
        return view(activity, "rl_status").getVisibility();
    }

    /**
     * The stub starts each line with the method name, so startsWith separates onGameLoaded from
     * its other calls. ShadowLog is cleared between tests, so the count starts at zero in each.
     */
    private int gameLoadedReports() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXCommPlatform"))
            if (item.msg.startsWith("onGameLoaded")) n++;
        return n;
    }

    @Test
    public void loadsGameUrlFromSettingsWithBridge() {
        // The page must be loaded from the settings URL with JavaScript on and the WXJsCallBack
        // bridge attached, and the overlay must be hidden right after setup.
        start();
        assertNotNull(shadowOf(web(activity)).getJavascriptInterface("WXJsCallBack"));
        assertTrue(web(activity).getSettings().getJavaScriptEnabled());
        assertEquals(gameUrl(), shadowOf(web(activity)).getLastLoadedUrl());
        assertEquals(View.GONE, status());
        Log.i("GameScreenTest", "WebView loaded " + shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void emptyGameUrlFailsInitAndLoadsNothing() throws Exception {
        emptyGameUrl();
        start();
        assertNull(shadowOf(web(activity)).getLastLoadedUrl());
        // get(0) needs the failure line to be the first thing logged under TAG. An earlier line,
        // or no line at all, fails here.
        assertTrue(ShadowLog.getLogsForTag(TAG).get(0).msg.startsWith("初始化失败"));
    }

    @Test
    public void errorDuringLoadShowsRetryAndTapReloads() {
        start();
        // Sent right after setup, while the first load is still pending, so it counts as an error
        // during a load.
        error(activity, true);
        assertEquals(View.VISIBLE, status());
        view(activity, "ll_status").performClick();
        // getReloadInvocations counts reload() calls only, so a retry done through loadUrl would
        // fail here.
        assertEquals(1, shadowOf(web(activity)).getReloadInvocations());
        client(activity).onPageFinished(web(activity), gameUrl());
        assertEquals(View.GONE, status());
    }

    @Test
    public void overlayOnlyWhileLoadingAndKeptAfterErrorInThatLoad() {
        start();
        error(activity, false); // an image or script of the page: only logged
        assertEquals(View.GONE, status());
        error(activity, true);
        client(activity).onPageFinished(web(activity), gameUrl());
        assertEquals(View.VISIBLE, status()); // the error came during this load
        view(activity, "ll_status").performClick();
        client(activity).onPageFinished(web(activity), gameUrl());
        assertEquals(View.GONE, status());
        error(activity, true); // after the load finished: only logged
        assertEquals(View.GONE, status());
        // false lets the WebView load the http link itself. The next assertion relies on this call
        // also marking a load as in progress.
        assertFalse(client(activity).shouldOverrideUrlLoading(web(activity), "http://127.0.0.1:8080/next.html"));
        error(activity, true); // a navigation is in progress again
        assertEquals(View.VISIBLE, status());
    }

    @Test
    public void gameLoadedReportedOnceAndNotForGameUrl() {
        start();
        client(activity).onPageFinished(web(activity), gameUrl());
        assertEquals(0, gameLoadedReports());
        client(activity).onPageFinished(web(activity), "http://127.0.0.1:8080/game.html");
        client(activity).onPageFinished(web(activity), "http://127.0.0.1:8080/other.html");
        assertEquals(1, gameLoadedReports());
        start(); // a second screen in the same process does not report again
        client(activity).onPageFinished(web(activity), "http://127.0.0.1:8080/game.html");
        assertEquals(1, gameLoadedReports());
    }

    @Test
    public void paymentLinksGoToAppsAndBytedanceIsSwallowed() {
        start();
        assertTrue(client(activity).shouldOverrideUrlLoading(web(activity), "bytedance://open"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client(activity).shouldOverrideUrlLoading(web(activity), "weixin://wap/pay?x=1"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("weixin://wap/pay?x=1", started.intent.getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client(activity).shouldOverrideUrlLoading(web(activity), "alipays://platformapi/startapp"));
        assertEquals("请检测是否安装客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sslErrorCancelsLoad() {
        start();
        final boolean[] cancelled = {false};
        // Only cancel() is overridden, so the flag records that the screen refused the certificate
        // rather than calling proceed().
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        SslCertificate cert = new SslCertificate("a", "b", new Date(), new Date());
        client(activity).onReceivedSslError(web(activity), handler, new SslError(SslError.SSL_UNTRUSTED, cert, "https://x/"));
        assertTrue(cancelled[0]);
    }

    @Test
    public void backAsksBeforeLeaving() {
        start();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统提示", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出游戏？", shadowOf(dialog).getMessage().toString());
        // The dialog delivers button clicks through a Handler message, so the main looper is idled
        // before isFinishing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void immersiveFlagsReappliedOnChange() {
        start();
        View decor = activity.getWindow().getDecorView();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // Clears every flag; dispatchSystemUiVisibilityChanged then calls the decor's listener,
        // which must restore exactly these six flags, no more and no fewer.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility());
    }

    @Test
    public void lifecycleAndResultsReachPlatform() {
        start();
        client(activity).shouldOverrideUrlLoading(web(activity), "weixin://wap/pay");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        // receiveResult matches the intent started for result and calls the activity's
        // onActivityResult with that intent's request code.
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, null);
        // Only the forwarding to the platform is checked here, not the values passed.
        activity.onRequestPermissionsResult(7, new String[]{"p"}, new int[]{0});
        controller.pause().stop().destroy();
        StringBuilder got = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXCommPlatform"))
            got.append(item.msg.split(" ")[0]).append(' ');
        assertEquals("init onResume onActivityResult onRequestPermissionsResult onPause onDestroy ", got.toString());
    }
}
