package com.pelviza.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.logon.NativeLogonActivity;
import com.pelviza.mobile.android.logon.PreLogonActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.ModuleContext;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import org.joda.time.LocalDate;

/**
 * What the job tests share: logging on from the start as a user does, opening home modules, and
 * playing the host's part for the activities the app starts (the next started intent, built and
 * set up), while background calls to the server stand-in finish.
 */
public final class JobTestSupport {

	private JobTestSupport() {
	}

	/**
	 * A release build's device (Robolectric's build says test-keys, which the root check refuses),
	 * with the permissions the logon screen asks for granted, as a user would.
	 */
	public static void releaseDevice() {
		ShadowBuild.setTags("release-keys");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
	}

	/** PreLogon with the server's address, the native logon form, then Launch; returns home. */
	public static HomeActivity logOnAndGoHome(String serverUrl, String user, String password) throws Exception {
		open(LaunchActivity.class, logOnFromStart(serverUrl, user, password));
		HomeActivity home = open(HomeActivity.class, nextStarted());
		// Where the server keeps a module context, home shows once it is loaded.
		waitFor(() -> !ModuleContext.readContextFlag(home) || AppPreferences.getLogonSettings(home).sessionInfo != null);
		return home;
	}

	/**
	 * PreLogon with the server's address and, where the form shows, the user's credentials;
	 * returns the intent that starts Launch.
	 */
	public static Intent logOnFromStart(String serverUrl, String user, String password) throws Exception {
		PreLogonActivity preLogon = openPreLogon();
		enterServer(preLogon, serverUrl);
		Intent started = nextStarted();
		// Logged on before on this device: the token it was given logs on again without the form.
		if (resolve(started) == NativeLogonActivity.class) {
			NativeLogonActivity logon = open(NativeLogonActivity.class, started);
			enterCredentials(logon, user, password);
			waitFor(logon::isFinishing);
			shadowOf(preLogon).receiveResult(started, shadowOf(logon).getResultCode(), shadowOf(logon).getResultIntent());
			started = nextStarted();
		}
		return started;
	}

	/** PreLogon as the launch chain opens it (the badge screen passed). */
	public static PreLogonActivity openPreLogon() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreLogonActivity.class).putExtra("client.request.badge.prelogon.key", 10);
		return Robolectric.buildActivity(PreLogonActivity.class, intent).setup().get();
	}

	/** Types the server's address on PreLogon and taps Proceed. */
	public static void enterServer(PreLogonActivity preLogon, String serverUrl) {
		// A server this device has reached before is passed on to by itself: no form is shown.
		if (!preLogon.findViewById(R.id.proceed).isShown()) return;
		((EditText) preLogon.findViewById(R.id.server)).setText(serverUrl);
		preLogon.findViewById(R.id.proceed).performClick();
	}

	/** Types the user name and password on a logon form (native or offline) and taps its logon button. */
	public static void enterCredentials(Activity logon, String user, String password) {
		((EditText) logon.findViewById(R.id.username)).setText(user);
		((EditText) logon.findViewById(R.id.password)).setText(password);
		logon.findViewById(R.id.login).performClick();
	}

	/**
	 * A finger's tap on the middle of a shown view, scrolled into sight first as a user would: down and
	 * up through its window, as the screen sends them.
	 */
	public static void tap(View view) throws InterruptedException {
		waitFor(view::isShown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Taps the home module with this title. */
	public static void openModule(HomeActivity home, String title) {
		ListView modules = (ListView) home.findViewById(R.id.home_module_list);
		ListAdapter adapter = modules.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ModuleList.BaseModule && title.equals(((ModuleList.BaseModule) item).name)) {
				tapRow(modules, i);
				return;
			}
		}
		fail("no module " + title);
	}

	/** Builds and sets up the activity the intent starts, checking it is the one expected. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type, resolve(intent));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity class an intent starts, explicit or through the manifest's filters. */
	public static Class<?> resolve(Intent intent) {
		try {
			if (intent.getComponent() != null) {
				return Class.forName(intent.getComponent().getClassName());
			}
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			assertNotNull("no activity for " + intent, info);
			return Class.forName(info.activityInfo.name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the app to start its next activity and returns the intent. */
	public static Intent nextStarted() throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Runs the main looper until the condition holds (background calls answer meanwhile). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/**
	 * Plays the browser once a logon web view has loaded the page carrying the Logon: answers the
	 * app's page script through the KronosMobileCallback bridge (processJS) with the page's HTML
	 * until the logon activity finishes.
	 */
	public static void answerPageScript(Activity logon, WebView view, String pageUrl, String html) throws Exception {
		shadowOf(view).getWebViewClient().onPageFinished(view, pageUrl);
		Object bridge = shadowOf(view).getJavascriptInterface("KronosMobileCallback");
		Method processJS = bridge.getClass().getMethod("processJS", String.class);
		processJS.setAccessible(true);
		String answered = null;
		for (int i = 0; i < 500 && !logon.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String js = shadowOf(view).getLastLoadedUrl();
			if (js != answered && js.contains("KronosMobileCallback")) {
				answered = js;
				processJS.invoke(bridge, js.contains("documentElement.innerHTML") ? html.substring(html.indexOf("<head>")) : "");
			}
			Thread.sleep(10);
		}
	}

	/** Taps the shown row of a list at a position, as a finger would (down and up on its middle). */
	public static void tapRow(AbsListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			// Scrolled to first, as a finger would.
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not shown", row);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Picks an item of the activity's own options menu, one that the menu shows. */
	public static void chooseMenuItem(Activity activity, int itemId) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("menu item not shown", shadowOf(activity).getOptionsMenu().findItem(itemId).isVisible());
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The labels a picker's list shows (null for a row still loading). */
	public static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			SpinnerItem item = (SpinnerItem) list.getAdapter().getItem(i);
			labels.add(item == null ? null : item.getLabel());
		}
		return labels;
	}

	/** A GPS fix at this place, as the device's location service reports it. */
	public static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** Taps the date field and, on the picker it opens, turns to the day and taps OK. */
	public static void pickDate(View field, LocalDate day) throws InterruptedException {
		DatePickerDialog picker = (DatePickerDialog) tapForDialog(field);
		picker.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
		tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Taps the time field and, on the picker it opens, turns to the time and taps OK. */
	public static void pickTime(View field, int hour, int minute) throws InterruptedException {
		TimePickerDialog picker = (TimePickerDialog) tapForDialog(field);
		picker.updateTime(hour, minute);
		tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Taps the view and returns the dialog it shows. */
	public static Dialog tapForDialog(View view) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		tap(view);
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the spinner and the row at this position in the list it drops down. */
	public static void choose(Spinner spinner, int position) throws InterruptedException {
		tap(spinner);
		PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no list shown", shown != null && shown.isShowing());
		tapRow((ListView) shown.getContentView(), position);
	}

	/** The pixels a drawable draws in its present state (a bitmap, or the bitmap a selector shows). */
	public static Bitmap pixels(Drawable drawable) {
		return ((BitmapDrawable) drawable.getCurrent()).getBitmap();
	}

	/** A background that words sit on: one plain fill, opaque and light enough for dark text. */
	public static void assertPlainLightFill(Drawable background) {
		Bitmap fill = pixels(background);
		int color = fill.getPixel(0, 0);
		for (int x = 0; x < fill.getWidth(); x++) {
			for (int y = 0; y < fill.getHeight(); y++) {
				assertEquals("plain fill", color, fill.getPixel(x, y));
			}
		}
		assertTrue("light fill", Color.alpha(color) == 255 && Color.luminance(color) > 0.7f);
	}

	/** Hands the finished activity's result back to the one that started it, as the host does. */
	public static void returnResult(Activity to, Intent started, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
