/*
 * Opens an extension module after a real logon against a local workforce server that is started
 * once for the whole class, then checks what the module does with its web view. logOn walks the
 * pre-logon and native logon screens. openModule passes the finished logon activity to
 * ModuleList.startExtension and builds the activity that call started. The tests then examine the
 * loaded URL and session cookie, the injected Cordova script and its plugin list, the hyperfind
 * picker intent, time-frame reloads, ActionBar plugin calls and stacked sign-in prompts. The
 * server is shared by every test, so each logon begins with releaseDevice.
 */
package com.pelviza.mobile.android.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelviza.cordova.plugin.CordovaPage;
import com.pelviza.mobile.android.CodeListSearchActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.SelectDateRangeActivity;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.cordova.CordovaWebViewFragment;
import com.pelviza.mobile.android.cordova.ScriptInjector;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logon.NativeLogonActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubserver.WorkforceServer;

/**
 * An extension module opened as the home screen opens it, after a native logon to the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionModuleActivityTest
{
    private static WorkforceServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Tests read the address from server.getUrl() instead of assuming a port.
        server = WorkforceServer.start(0);
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    /** Logs on through the app's logon screens; returns the last of them. */
    private KMActivity logOn() throws Exception
    {
        releaseDevice();
        enterServer(openPreLogon(), server.getUrl());
        final NativeLogonActivity logon = open(NativeLogonActivity.class, nextStarted());
        enterCredentials(logon, "aclark", "Clock-in1");
        // The logon activity finishing marks the logon as done; it is returned so openModule can
        // start the extension from it.
        waitFor(logon::isFinishing);
        return logon;
    }

    /** Opens the Team Board module as the home screen does, after logging on. */
    private ExtensionModuleActivity openModule() throws Exception
    {
        // The title and page path given here reappear in the loaded URL checked by
        // moduleOpensItsServerPage. The plugin id is the one loadedPageGetsCordova expects to find
        // whitelisted.
        final ExtensionLaunchInfo info = new ExtensionLaunchInfo("Team Board", "/extensions/teamboard/index.html", false, false, null,
                "kronos-cordova-plugin-actionbar", false);
        ModuleList.startExtension(logOn(), null, info, null, "teamboard", false, false, null);
        // The intent startExtension sent is taken from the application's shadow and built with
        // setup, so the module goes through create, start and resume.
        return Robolectric.buildActivity(ExtensionModuleActivity.class, shadowOf(this.app).getNextStartedActivity()).setup().get();
    }

    private static CordovaWebViewFragment fragment(final ExtensionModuleActivity module)
    {
        // The web view fragment is found in the platform fragment manager by its layout id.
        return (CordovaWebViewFragment) module.getFragmentManager().findFragmentById(R.id.webViewFragment);
    }

    @Test
    public void moduleOpensItsServerPage() throws Exception
    {
        final ExtensionModuleActivity module = openModule();
        final WebView view = fragment(module).getWebView();
        // The page loads after setup returns, so the tests wait until the shadow has recorded a
        // URL.
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);

        // The expected URL is the server URL, then the page path, then a pageTitle query holding
        // the title URL-encoded, so "Team Board" becomes Team%20Board.
        assertEquals(server.getUrl() + "/extensions/teamboard/index.html?pageTitle=Team%20Board", shadowOf(view).getLastLoadedUrl());
        assertEquals("Team Board", module.getTitle().toString());
        // The logon's session cookie must be set in CookieManager for the page's URL, so that
        // requests from the page carry the session.
        assertTrue(CookieManager.getInstance().getCookie(shadowOf(view).getLastLoadedUrl()).contains(WorkforceServer.SESSION_COOKIE + "="));
    }

    @Test
    public void loadedPageGetsCordovaWithItsWhitelistedPluginsOnly() throws Exception
    {
        final WebView view = fragment(openModule()).getWebView();
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);

        // The test calls onPageFinished on the client by hand to run what follows a finished page
        // load.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());

        // After the page finishes, the last load is a javascript: URL, which runs script in the
        // page that reads files through the ScriptInjector interface.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("ScriptInjector.getJavaScriptFileContents(name)"));
        // Reads the generated plugin list through the same bridge the page uses. Only the plugin
        // named in the launch info should be listed, so another known plugin must be absent.
        final String plugins = ((ScriptInjector) shadowOf(view).getJavascriptInterface("ScriptInjector"))
                .getJavaScriptFileContents("cordova_plugins.js");
        assertTrue(plugins.contains("kronos-cordova-plugin-actionbar.ActionBar"));
        assertFalse(plugins.contains("kronos-cordova-plugin-loadingdialog"));
    }

    @Test
    public void hyperfindPickerGetsItsPickerType() throws Exception
    {
        final ExtensionModuleActivity module = openModule();

        // The menu id is handled directly by onOptionsItemSelected, so a RoboMenuItem is enough
        // and no real menu is needed.
        module.onOptionsItemSelected(new RoboMenuItem(R.id.app_menu_hyperfind));

        final Intent picker = shadowOf(module).getNextStartedActivityForResult().intent;
        assertEquals(CodeListSearchActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(CodeListSearchActivity.PICKER_HYPERFIND, picker.getIntExtra(CodeListSearchActivity.EXTRA_CL_NAME, 0));
    }

    @Test
    public void managerTimecardsTimeframeReloadsThePageForYesterdayAndForADateRange() throws Exception
    {
        releaseDevice();
        // Fully qualified to avoid this class's private openModule. This variant opens the module
        // from the home screen with a manager account and a module name.
        com.pelviza.mobile.android.JobTestSupport.openModule(logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2"), "Team Timecards");
        final ExtensionModuleActivity module = open(ExtensionModuleActivity.class, nextStarted());
        final WebView view = fragment(module).getWebView();
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        // Each load builds the page's address anew: another string is a new load of the page.
        final String first = shadowOf(view).getLastLoadedUrl();
        chooseMenuItem(module, R.id.app_menu_app_context);
        // The time frames the module context supports: the pay periods, today, yesterday, a range.
        final ListView frames = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.timeframes_list);
        assertEquals(5, frames.getAdapter().getCount());
        // Rows are 0-based. Five rows minus today, yesterday and the range leaves two pay periods
        // at 0 and 1, with today at 2, so row 3 is yesterday.
        tapRow(frames, 3);
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != first);
        // The session info stored after picking yesterday; picking the range below replaces it.
        assertEquals("1.8", AppPreferences.getLogonSettings(module).sessionInfo.toString());

        final String yesterday = shadowOf(view).getLastLoadedUrl();
        chooseMenuItem(module, R.id.app_menu_app_context);
        final ListView again = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.timeframes_list);
        // Row 4's label is checked before the tap, so a reordered list fails here instead of
        // opening something else.
        final SpinnerItem range = (SpinnerItem) again.getAdapter().getItem(4);
        assertEquals(this.app.getString(R.string.payperiod_daterange_info), range.getLabel());
        tapRow(again, 4);

        // Tapping the range row starts the date-range picker for a result. The test opens the
        // picker from that intent, then hands its result back to the module with returnResult.
        final Intent started = nextStarted();
        final SelectDateRangeActivity picker = open(SelectDateRangeActivity.class, started);
        tap(picker.findViewById(R.id.start_date));
        final DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The start date is the Monday of the week seven days ago. Run on a Thursday, that is ten
        // days back; on a Sunday, thirteen; on a Monday, seven.
        final LocalDate monday = LocalDate.now().minusDays(7).with(DayOfWeek.MONDAY);
        // DatePicker months are 0-based, hence getMonthValue() - 1.
        date.getDatePicker().updateDate(monday.getYear(), monday.getMonthValue() - 1, monday.getDayOfMonth());
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        tap(picker.findViewById(R.id.apply_button));
        returnResult(module, started, picker);
        // The range is posted with the context and the page loads again.
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != yesterday);
        // The expected info is the prefix, then the start date and today in ISO form, joined by a
        // comma.
        assertEquals("1.9 " + monday + "," + LocalDate.now(), AppPreferences.getLogonSettings(module).sessionInfo.toString());
    }

    @Test
    public void actionBarPluginAddsButtonsAndTakesTheHomeButton() throws Exception
    {
        final ExtensionModuleActivity module = openModule();
        // CordovaPage makes plugin calls as the page's JavaScript would, over the fragment's
        // Cordova web view. Its poll returns the callback messages queued for the page.
        final CordovaPage page = new CordovaPage(fragment(module).cordovaWebView, server.getUrl());
        final Menu menu = fragment(module).cordovaBridge.getMenu();

        page.exec("ActionBar", "add", "plusSign", new JSONObject().put("localizedLabel", "Add"));
        // The test expects the added button to get menu id 101.
        assertEquals("Add", menu.findItem(101).getTitle().toString());
        menu.performIdentifierAction(101, 0);
        // The click comes back to the page as a callback message; the whole string is compared, so
        // its format must match exactly.
        assertEquals("[S11 ActionBar1 sOK]", page.poll().toString());

        page.exec("ActionBar", "set", "upperLeftNav", new JSONObject().put("callback", "set"));
        // With upperLeftNav set, pressing home now reaches the page as a second callback message.
        module.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("[S11 ActionBar2 sOK]", page.poll().toString());

        page.exec("ActionBar", "setTitle", "Board");
        assertEquals("Board", module.getActionBar().getTitle().toString());
    }

    @Test
    public void cancellingBothSignInPromptsOfThePageClosesTheModule() throws Exception
    {
        final ExtensionModuleActivity module = openModule();
        final WebView view = fragment(module).getWebView();
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        // Two resources of the page ask for a sign-in: two prompts open, one over the other.
        shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, null, "localhost", "Extensions");
        final AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, null, "localhost", "Extensions");
        final AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();

        // The prompts are cancelled top one first, and the module is checked for finishing only
        // after both are cancelled.
        tap(second.getButton(DialogInterface.BUTTON_NEGATIVE));
        tap(first.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(module.isFinishing());
    }
}
