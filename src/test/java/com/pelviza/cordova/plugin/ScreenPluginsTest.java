package com.pelviza.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The loading spinner plugin (the action bar's is tested on the extension module screen).
 */
@RunWith(RobolectricTestRunner.class)
// KronosMobile, the app's Application, doesn't compile yet.
@Config(application = Application.class)
public class ScreenPluginsTest
{
    private CordovaPage page;

    @Before
    public void setUp()
    {
        this.page = new CordovaPage(Robolectric.setupActivity(Activity.class), "https://wfm.example.test");
    }

    @Test
    public void loadingDialogShowsAndHides() throws Exception
    {
        this.page.exec("LoadingDialog", "show", new JSONObject().put("isCancelable", false));
        final Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());

        this.page.exec("LoadingDialog", "hide");
        assertFalse(spinner.isShowing());
    }

    @Test
    public void cancellingLoadingDialogClosesAllAndAnswersOnce() throws Exception
    {
        this.page.exec("LoadingDialog", "show", new JSONObject().put("isCancelable", false));
        final Dialog first = ShadowDialog.getLatestDialog();
        this.page.exec("LoadingDialog", "show", new JSONObject().put("isCancelable", true));

        ShadowDialog.getLatestDialog().cancel();

        assertEquals("[S01 LoadingDialog2 sOK]", this.page.poll().toString());
        assertFalse(first.isShowing());
    }
}
