package com.pelviza.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.html.FormSubmitEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Start command, not a test: runs the app in Robolectric from its launcher intent and shows its
 * screens in a window (needs a display, e.g. Xvfb). It plays the host's part only: starts the
 * activities the app asks for, hands results back, draws the windows and toasts, asks the permission
 * prompts, plays the device's image picker and GPS (StartDevice), forwards touches (press, drag, hold, wheel)
 * and keys, keeps the app's clock to the wall clock, and shows the web pages the app loads (without
 * their own scripts; the scripts the app runs in them do run, see StartPageScripts).
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = StartApp.RealSleep.class)
public class StartApp {

	/** As on a device, SystemClock.sleep waits in real time instead of moving the clock on. */
	@Implements(SystemClock.class)
	public static class RealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** A started activity with the one that started it and its request code (-1: none). */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Activity caller;
		int requestCode;
	}

	private final List<Entry> stack = new ArrayList<>();
	/** Any activity: their shadows share the list of activities the app started. */
	private Activity anyActivity;
	/** Keys (Character), web forms sent (FormSubmitEvent), the device's answers to run on the app's thread (Runnable) and pointer events: { MotionEvent action, x, y, wall-clock time, wheel clicks }. */
	final ConcurrentLinkedQueue<Object> input = new ConcurrentLinkedQueue<>();
	volatile BufferedImage frame;
	private volatile boolean open = true;
	/** The app's clock keeps to the wall clock from these two readings on. */
	private long wallStart, clockStart;
	/** When the last screen closed (0: a screen is open). */
	private long emptySince;
	/** The window a touch went down in, and when. */
	private View touched;
	private long downTime;
	/** The web engine: Swing's HTML view over the WebView's place, and the web view whose page it shows. */
	private JEditorPane page;
	private WebView shown;
	/** Per web view: the window's copy of the last address it took from it, and the page it has (the fetched source kept as its "source"). */
	private final Map<WebView, String> taken = new WeakHashMap<>();
	private final Map<WebView, HTMLDocument> pages = new WeakHashMap<>();
	private Rectangle pageBounds;
	/** The app's windows are over the page: its picture is drawn under them, and they take the taps. */
	private volatile boolean covered;
	/** Runs the app's javascript: loads against the shown page's document. */
	private StartPageScripts pageScripts;
	/** The device's position and image picker. */
	private StartDevice device;
	/** The toast shown, how many of the app's toasts have been shown, and when the shown one ends. */
	private Toast toast;
	private int toastsSeen;
	private long toastEnd;

	@Test
	public void run() throws Exception {
		System.setProperty("java.awt.headless", "false");
		Application app = RuntimeEnvironment.getApplication();
		// A release build's device with Play services: Robolectric's build says test-keys, which the
		// app's root check refuses, and has no Play services package, which its splash screen reports.
		ShadowBuild.setTags("release-keys");
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);
		// As on a device, binding one of the app's services creates it (the location service the
		// screens bind), and location is on.
		System.setProperty("robolectric.bindRealServices", "true");
		StartDevice.turnOnLocation();
		JPanel panel = openWindow();
		wallStart = System.currentTimeMillis();
		clockStart = SystemClock.uptimeMillis();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
		while (open) {
			step();
			panel.repaint();
			Thread.sleep(15);
		}
	}

	void step() throws Exception {
		for (Object event; (event = input.poll()) != null; ) {
			if (event instanceof long[]) keepTime(((long[]) event)[3]);
			deliver(event);
		}
		keepTime(System.currentTimeMillis());
		device.report();
		routeActivities();
		frame = render();
		browse();
	}

	/** Runs the main thread up to the given wall-clock time, so that the app's clock keeps to it. */
	private void keepTime(long wall) {
		long behind = clockStart + wall - wallStart - SystemClock.uptimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind)));
	}

	private JPanel openWindow() throws Exception {
		JPanel[] result = new JPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			JFrame window = new JFrame("App (Robolectric)");
			JPanel panel = new JPanel() {
				@Override
				protected void paintComponent(Graphics g) {
					super.paintComponent(g);
					if (frame != null) g.drawImage(frame, 0, 0, null);
				}
			};
			panel.setPreferredSize(new java.awt.Dimension(360, 640));
			panel.setLayout(null);
			// A press on the screen takes the keys back from the position field.
			panel.setFocusable(true);
			page = new JEditorPane("text/html", "");
			page.setEditable(false);
			((HTMLEditorKit) page.getEditorKit()).setAutoFormSubmission(false);
			page.addHyperlinkListener(e -> {
				if (e instanceof FormSubmitEvent) input.add(e);
			});
			page.setVisible(false);
			pageScripts = new StartPageScripts(page);
			panel.add(page);
			MouseAdapter mouse = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					panel.requestFocusInWindow();
					add(MotionEvent.ACTION_DOWN, e, 0);
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					add(MotionEvent.ACTION_MOVE, e, 0);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					add(MotionEvent.ACTION_UP, e, 0);
				}

				@Override
				public void mouseWheelMoved(MouseWheelEvent e) {
					add(MotionEvent.ACTION_SCROLL, e, e.getWheelRotation());
				}

				private void add(int action, MouseEvent e, int wheel) {
					input.add(new long[] { action, e.getX(), e.getY(), e.getWhen(), wheel });
				}
			};
			panel.addMouseListener(mouse);
			panel.addMouseMotionListener(mouse);
			panel.addMouseWheelListener(mouse);
			// Typed keys go to the app, but for those typed into a web page shown (Esc is still Back), the
			// position field or another window (the image picker).
			device = new StartDevice();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
				boolean app = e.getID() == java.awt.event.KeyEvent.KEY_TYPED && SwingUtilities.getRoot(e.getComponent()) == window
						&& e.getComponent() != device.field && (!page.isVisible() || e.getKeyChar() == 27);
				if (app) input.add(e.getKeyChar());
				return app;
			});
			window.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(java.awt.event.WindowEvent e) {
					open = false;
				}
			});
			window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			window.add(panel);
			window.add(device.bar(), BorderLayout.SOUTH);
			window.pack();
			window.setVisible(true);
			result[0] = panel;
		});
		return result[0];
	}

	/** Each lifecycle step once, in the device's order: the top pauses, the next one shows, then the rest stop. */
	void start(Intent intent, Activity caller, int requestCode) throws Exception {
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			askPermissions(intent, caller, requestCode);
			return;
		}
		// The device's image picker covers the requester until an image is chosen, then hands it back.
		if (StartDevice.asksForImage(intent)) {
			ActivityController<? extends Activity> controller = top().controller;
			controller.pause();
			StartDevice.pickImage(page.getParent(), file -> input.add((Runnable) () -> {
				if (requestCode >= 0) shadowOf(caller).callOnActivityResult(requestCode, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
						file == null ? null : new Intent().setData(Uri.fromFile(file)));
				if (!caller.isFinishing()) controller.resume();
			}));
			return;
		}
		Class<? extends Activity> type = resolve(intent);
		if (type == null) {
			System.out.println("StartApp: no activity for " + intent);
			// As a device with no app for it: a note with the chooser's title, else the intent's action.
			CharSequence title = intent.getCharSequenceExtra(Intent.EXTRA_TITLE);
			Application app = RuntimeEnvironment.getApplication();
			Toast.makeText(app, (title != null ? title : intent.getAction()) + ": " + app.getString(R.string.application_not_found), Toast.LENGTH_LONG).show();
			return;
		}
		Entry below = stack.isEmpty() ? null : top();
		if (below != null && below.controller.get().isResumed()) below.controller.pause();
		int keep = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 ? 0 : stack.size();
		Entry reused = null;
		for (int i = 0; i < keep && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i++) {
			if (stack.get(i).controller.get().getClass() == type) {
				reused = stack.get(i);
				keep = i + 1;
			}
		}
		// A single-top activity already on top gets the intent instead of a second copy.
		if (reused == null && below != null && below.controller.get().getClass() == type
				&& ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || RuntimeEnvironment.getApplication().getPackageManager()
						.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), type), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
			reused = below;
		}
		List<Entry> closing = new ArrayList<>(stack.subList(keep, stack.size()));
		stack.subList(keep, stack.size()).clear();
		if (reused != null) {
			if (reused != below) reused.controller.restart();
			reused.controller.newIntent(intent).resume();
		} else {
			Entry entry = new Entry();
			entry.caller = caller;
			entry.requestCode = requestCode;
			entry.controller = Robolectric.buildActivity(type, intent);
			stack.add(entry);
			anyActivity = entry.controller.get();
			entry.controller.setup();
		}
		if (below != null && below != reused && !closing.contains(below)) below.controller.stop();
		for (int i = closing.size() - 1; i >= 0; i--) closing.get(i).controller.close();
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> resolve(Intent intent) throws Exception {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			name = info == null ? null : info.activityInfo.name;
		}
		return name == null ? null : (Class<? extends Activity>) Class.forName(name);
	}

	private Entry top() {
		return stack.get(stack.size() - 1);
	}

	/** Starts what the app asked for, and closes finished activities, handing their results back. */
	private void routeActivities() throws Exception {
		for (boolean changed = true; changed; ) {
			changed = false;
			ShadowActivity.IntentForResult started;
			while ((started = shadowOf(anyActivity).getNextStartedActivityForResult()) != null) {
				start(started.intent, stack.isEmpty() ? null : top().controller.get(), started.requestCode);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry entry = stack.get(i);
				Activity activity = entry.controller.get();
				if (!activity.isFinishing()) continue;
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				if (activity.isResumed()) entry.controller.pause();
				if (wasTop && !stack.isEmpty()) top().controller.restart();
				if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isDestroyed()) {
					ShadowActivity result = shadowOf(activity);
					shadowOf(entry.caller).callOnActivityResult(entry.requestCode, result.getResultCode(), result.getResultIntent());
				}
				if (wasTop && !stack.isEmpty()) top().controller.resume();
				entry.controller.close();
				changed = true;
			}
		}
		// The app lives on after its last screen closes (a log off shows the next one when the server
		// answers); the window closes when no screen has come for two seconds.
		if (!stack.isEmpty()) emptySince = 0;
		else if (emptySince == 0) emptySince = System.currentTimeMillis();
		else if (System.currentTimeMillis() - emptySince > 2000) open = false;
	}

	/** The top activity's window, then the dialogs and popups shown over it. */
	private List<View> windows() {
		List<View> result = new ArrayList<>();
		if (stack.isEmpty()) return result;
		result.add(top().controller.get().getWindow().getDecorView());
		Object global = ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
		List<View> views = ReflectionHelpers.getField(global, "mViews");
		List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(global, "mParams");
		for (int i = 0; i < views.size(); i++) {
			if (params.get(i).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION && views.get(i).isShown()) {
				result.add(views.get(i));
			}
		}
		return result;
	}

	private int[] origin(View window) {
		int[] location = new int[2];
		window.getLocationOnScreen(location);
		View screen = top().controller.get().getWindow().getDecorView();
		if (window != screen && location[0] == 0 && location[1] == 0) {
			location[0] = (screen.getWidth() - window.getWidth()) / 2;
			location[1] = (screen.getHeight() - window.getHeight()) / 2;
		}
		return location;
	}

	private BufferedImage render() throws Exception {
		List<View> windows = windows();
		if (windows.isEmpty() || windows.get(0).getWidth() == 0) return frame;
		if (covered != windows.size() > 1) {
			covered = windows.size() > 1;
			SwingUtilities.invokeLater(() -> page.setVisible(!page.getBounds().isEmpty() && !covered));
		}
		View screen = windows.get(0);
		BufferedImage image = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		for (View window : windows) {
			// A device lays a window out before it draws it.
			if (window.isLayoutRequested() && window.getViewRootImpl() != null) ReflectionHelpers.callInstanceMethod(window.getViewRootImpl(), "doTraversal");
			if (window.getWidth() == 0 || window.getHeight() == 0) continue;
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			finishEndedAnimations(window);
			window.draw(new Canvas(bitmap));
			BufferedImage layer = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			layer.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
			int[] at = origin(window);
			StartWindows.dimBehind(g, window, screen.getWidth(), screen.getHeight());
			g.drawImage(layer, at[0], at[1], null);
			if (window == screen && covered) StartWindows.drawPage(g, page, pageBounds);
		}
		drawToast((Graphics2D) g, screen.getWidth(), screen.getHeight());
		g.dispose();
		return image;
	}

	/**
	 * Robolectric ends a view's animation apart from drawing, so a view removed as its animation ends
	 * stays with its parent as a disappearing child without one (the popups' dimming overlay); a
	 * device's drawing lets such a child go as its animation ends.
	 */
	private static void finishEndedAnimations(View view) {
		if (!(view instanceof ViewGroup)) return;
		List<View> disappearing = ReflectionHelpers.getField(view, "mDisappearingChildren");
		for (View child : disappearing == null ? new ArrayList<View>() : new ArrayList<>(disappearing)) {
			if (child.getAnimation() == null) ReflectionHelpers.callInstanceMethod(view, "finishAnimatingView",
					ReflectionHelpers.ClassParameter.from(View.class, child), ReflectionHelpers.ClassParameter.from(Animation.class, null));
		}
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) finishEndedAnimations(((ViewGroup) view).getChildAt(i));
	}

	/** The app's toasts one after another, each for its duration, near the bottom as a device shows them. */
	private void drawToast(Graphics2D g, int width, int height) {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		long now = System.currentTimeMillis();
		if (toast != null && (now > toastEnd || shadowOf(toast).isCancelled())) toast = null;
		if (toast == null && toastsSeen < shown.size()) {
			toast = shown.get(toastsSeen++);
			toastEnd = now + (toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
		}
		if (toast == null) return;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(g.getFont().deriveFont(14f));
		List<String> lines = new ArrayList<>();
		for (String word : String.valueOf((Object) ReflectionHelpers.getField(shadowOf(toast), "text")).split(" ")) {
			String last = lines.isEmpty() ? null : lines.get(lines.size() - 1);
			if (last != null && g.getFontMetrics().stringWidth(last + " " + word) < width - 80) lines.set(lines.size() - 1, last + " " + word);
			else lines.add(word);
		}
		int lineHeight = g.getFontMetrics().getHeight(), boxWidth = 0;
		for (String line : lines) boxWidth = Math.max(boxWidth, g.getFontMetrics().stringWidth(line) + 32);
		int top = height - 64 - lines.size() * lineHeight;
		g.setColor(new Color(50, 50, 50, 230));
		g.fillRoundRect((width - boxWidth) / 2, top - 12, boxWidth, lines.size() * lineHeight + 24, 24, 24);
		g.setColor(Color.WHITE);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString(lines.get(i), (width - g.getFontMetrics().stringWidth(lines.get(i))) / 2, top + i * lineHeight + g.getFontMetrics().getAscent());
		}
	}

	/**
	 * The device's permission prompt: the requester pauses while the window asks; Allow grants the
	 * permissions asked for, Deny refuses them, and the answer goes back to onRequestPermissionsResult.
	 * As on a device, after a first refusal the app may explain and ask again; a second one is final.
	 */
	private void askPermissions(Intent intent, Activity requester, int requestCode) {
		Application app = RuntimeEnvironment.getApplication();
		String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		ActivityController<? extends Activity> controller = top().controller;
		controller.pause();
		DialogInterface.OnClickListener answer = (dialog, button) -> {
			int[] results = new int[names.length];
			for (int i = 0; i < names.length; i++) {
				if (button == DialogInterface.BUTTON_POSITIVE) shadowOf(app).grantPermissions(names[i]);
				else shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], !requester.shouldShowRequestPermissionRationale(names[i]));
				results[i] = app.checkSelfPermission(names[i]);
			}
			Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
			shadowOf(requester).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
			controller.resume();
		};
		List<String> asked = new ArrayList<>();
		for (String name : names) {
			if (app.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) asked.add(name.substring(name.lastIndexOf('.') + 1));
		}
		if (asked.isEmpty()) {
			answer.onClick(null, DialogInterface.BUTTON_POSITIVE);
			return;
		}
		new AlertDialog.Builder(requester).setMessage("Allow " + app.getApplicationInfo().loadLabel(app.getPackageManager()) + " to use "
				+ String.join(", ", asked) + "?").setPositiveButton("Allow", answer).setNegativeButton("Deny", answer).setCancelable(false).show();
	}

	/**
	 * A touch goes down in the topmost window under it, and its moves and release follow it there; a wheel
	 * turn scrolls the window under it; a typed key goes to the focused window.
	 */
	private void deliver(Object event) throws Exception {
		if (event instanceof Runnable) {
			((Runnable) event).run();
			return;
		}
		List<View> windows = windows();
		if (windows.isEmpty()) return;
		if (event instanceof FormSubmitEvent) {
			FormSubmitEvent form = (FormSubmitEvent) event;
			load(form.getURL().toString(), form.getMethod() == FormSubmitEvent.MethodType.POST ? form.getData() : null);
			return;
		}
		if (event instanceof long[]) {
			long[] e = (long[]) event;
			int action = (int) e[0];
			long time = SystemClock.uptimeMillis();
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_SCROLL) {
				touched = null;
				downTime = time;
				for (int i = windows.size() - 1; i >= 0 && touched == null; i--) {
					View window = windows.get(i);
					int[] at = origin(window);
					if (e[1] >= at[0] && e[2] >= at[1] && e[1] < at[0] + window.getWidth() && e[2] < at[1] + window.getHeight()) touched = window;
				}
			}
			if (touched == null) return;
			int[] at = origin(touched);
			float x = e[1] - at[0], y = e[2] - at[1];
			if (action == MotionEvent.ACTION_SCROLL) {
				MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
				pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
				MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
				coords.x = x;
				coords.y = y;
				coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -e[4]);
				touched.dispatchGenericMotionEvent(MotionEvent.obtain(time, time, action, 1, new MotionEvent.PointerProperties[] { pointer },
						new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
				return;
			}
			MotionEvent touch = MotionEvent.obtain(downTime, time, action, x, y, 0);
			touch.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			touched.dispatchTouchEvent(touch);
			return;
		}
		char c = (Character) event;
		View window = StartWindows.keyWindow(windows);
		KeyEvent[] keys = c == '\b' ? keyPress(KeyEvent.KEYCODE_DEL) : c == '\n' ? keyPress(KeyEvent.KEYCODE_ENTER)
				: c == 27 ? keyPress(KeyEvent.KEYCODE_BACK)
				: KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] { c });
		for (KeyEvent key : keys == null ? new KeyEvent[0] : keys) {
			if (window == windows.get(0)) top().controller.get().dispatchKeyEvent(key);
			else window.dispatchKeyEvent(key);
		}
	}

	/**
	 * The device's web engine for the page a WebView on screen has loaded: shows it over the WebView's
	 * place (text, fields and buttons), runs the scripts the app loads into it and sends its form; Esc is Back.
	 */
	private void browse() throws Exception {
		WebView view = stack.isEmpty() ? null : webView(top().controller.get().getWindow().getDecorView());
		String url = view == null ? null : shadowOf(view).getLastLoadedUrl();
		// Each load the app asks for is taken once, the same address again too: the view is left with the
		// window's own copy of the address taken, so that only a new load differs from it.
		boolean asked = url != null && url != taken.get(view);
		if (asked) taken.put(view, url = new String(url));
		if (asked) ReflectionHelpers.setField(shadowOf(view), "lastUrl", url);
		boolean fetch = asked && url.startsWith("http");
		// A screen back on top shows its web view's page again, as a device's web view keeps it.
		HTMLDocument kept = fetch || view == shown ? null : pages.get(view);
		if (kept != null) SwingUtilities.invokeLater(() -> page.setDocument(kept));
		if (kept != null) pageScripts.shown((String) kept.getProperty("source"), kept);
		shown = view;
		// A javascript: address runs in the page shown.
		if (asked && url.startsWith("javascript:")) pageScripts.run(view, url);
		// Robolectric's WebView measures as empty: the page takes its parent's place.
		View place = fetch || pages.containsKey(view) ? (View) view.getParent() : null;
		int[] at = new int[2];
		if (place != null) place.getLocationOnScreen(at);
		Rectangle bounds = place == null ? new Rectangle() : new Rectangle(at[0], at[1], place.getWidth(), place.getHeight());
		if (!bounds.equals(pageBounds)) {
			pageBounds = bounds;
			SwingUtilities.invokeLater(() -> {
				page.setBounds(bounds);
				page.setVisible(!bounds.isEmpty() && !covered);
			});
		}
		if (fetch) load(url, null);
	}

	private static WebView webView(View view) {
		if (view instanceof WebView && view.isShown()) return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Fetches a page: from the app's WebViewClient if it answers (assets), else from the network in the
	 * app's cookies, posting form data if given; a redirect goes to the WebViewClient first. A page that
	 * can't be fetched shows why.
	 */
	private void load(String url, String form) throws Exception {
		WebView view = webView(top().controller.get().getWindow().getDecorView());
		WebViewClient client = shadowOf(view).getWebViewClient();
		HTMLDocument document = (HTMLDocument) page.getEditorKit().createDefaultDocument();
		document.setBase(new URL(url));
		String html;
		try {
			WebResourceResponse asset = form == null ? client.shouldInterceptRequest(view, url) : null;
			HttpURLConnection connection = asset != null ? null : (HttpURLConnection) new URL(url).openConnection();
			if (connection != null) {
				connection.setInstanceFollowRedirects(false);
				String cookies = CookieManager.getInstance().getCookie(url);
				if (cookies != null) connection.setRequestProperty("Cookie", cookies);
				if (form != null) {
					connection.setDoOutput(true);
					try (OutputStream out = connection.getOutputStream()) {
						out.write(form.getBytes(StandardCharsets.UTF_8));
					}
				}
				List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
				for (String cookie : setCookies == null ? new ArrayList<String>() : setCookies) CookieManager.getInstance().setCookie(url, cookie);
				String location = connection.getHeaderField("Location");
				if (location != null) {
					String next = new URL(new URL(url), location).toString();
					if (!client.shouldOverrideUrlLoading(view, next)) view.loadUrl(next);
					return;
				}
			}
			try (InputStream in = asset != null ? asset.getData()
					: connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			html = "Web page not available: " + e;
		}
		page.getEditorKit().read(new StringReader(html), document, 0);
		document.putProperty("source", html);
		pages.put(view, document);
		SwingUtilities.invokeLater(() -> page.setDocument(document));
		pageScripts.shown(html, document);
		client.onPageFinished(view, url);
	}

	private static KeyEvent[] keyPress(int code) {
		return new KeyEvent[] { new KeyEvent(KeyEvent.ACTION_DOWN, code), new KeyEvent(KeyEvent.ACTION_UP, code) };
	}
}
