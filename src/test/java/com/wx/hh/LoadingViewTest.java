/*
 * Checks the loading dialog and white WebView background of HhMainActivity2, feeding WebView
 * client events through GameScreenTest's static helpers. The stub's ProgressDialog is an
 * AlertDialog subclass, so ShadowAlertDialog.getLatestAlertDialog finds it right after setup. The
 * dialog must stay open through subresource errors and close on onPageFinished, on a main-frame
 * error and when init fails.
 */
package com.wx.hh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/* HhMainActivity2's loading dialog and white background. */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {
    private Activity start() {
        return Robolectric.buildActivity(HhMainActivity2.class).setup().get();
    }

    @Test
    public void loadingShownOnWhiteUntilPageFinishes() {
        Activity activity = start();
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading.isShowing());
        assertEquals("加载中...", shadowOf(loading).getMessage().toString());
        // The cast to ColorDrawable fails if the screen sets any other kind of background.
        assertEquals(Color.WHITE, ((ColorDrawable) GameScreenTest.web(activity).getBackground()).getColor());
        GameScreenTest.error(activity, false); // an image or script of the page
        assertTrue(loading.isShowing());
        GameScreenTest.client(activity).onPageFinished(GameScreenTest.web(activity), GameScreenTest.gameUrl());
        assertFalse(loading.isShowing());
    }

    @Test
    public void loadingClosedOnLoadErrorAndOnInitFailure() throws Exception {
        Activity activity = start();
        GameScreenTest.error(activity, true);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Must run before the next start(), because the screen reads the settings during setup.
        GameScreenTest.emptyGameUrl();
        start();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
