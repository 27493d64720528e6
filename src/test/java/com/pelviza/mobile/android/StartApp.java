package com.pelviza.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * Start command, not a test: runs the app in Robolectric from its launcher intent and shows its
 * screens in a window (needs a display, e.g. Xvfb). It plays the host's part only: starts the
 * activities the app asks for, hands results back, draws the windows and forwards clicks and keys.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	/** A started activity with the one that started it and its request code (-1: none). */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Activity caller;
		int requestCode;
	}

	private final List<Entry> stack = new ArrayList<>();
	/** Any activity: their shadows share the list of activities the app started. */
	private Activity anyActivity;
	final ConcurrentLinkedQueue<Object> input = new ConcurrentLinkedQueue<>();
	volatile BufferedImage frame;
	private volatile boolean open = true;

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
		JPanel panel = openWindow();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
		while (open) {
			step();
			panel.repaint();
			Thread.sleep(30);
		}
	}

	void step() throws Exception {
		for (Object event; (event = input.poll()) != null; ) {
			deliver(event);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		routeActivities();
		frame = render();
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
			panel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {
					input.add(new int[] { e.getX(), e.getY() });
				}
			});
			window.addKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(java.awt.event.KeyEvent e) {
					input.add(e.getKeyChar());
				}
			});
			window.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(java.awt.event.WindowEvent e) {
					open = false;
				}
			});
			window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			window.add(panel);
			window.pack();
			window.setVisible(true);
			result[0] = panel;
		});
		return result[0];
	}

	void start(Intent intent, Activity caller, int requestCode) throws Exception {
		Class<? extends Activity> type = resolve(intent);
		if (type == null) {
			System.out.println("StartApp: no activity for " + intent);
			return;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!stack.isEmpty()) stack.remove(stack.size() - 1).controller.pause().stop().destroy();
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).controller.get().getClass() == type) {
					while (stack.size() > i + 1) stack.remove(stack.size() - 1).controller.pause().stop().destroy();
					stack.get(i).controller.newIntent(intent).restart().start().resume();
					return;
				}
			}
		}
		if (!stack.isEmpty()) top().controller.pause().stop();
		Entry entry = new Entry();
		entry.caller = caller;
		entry.requestCode = requestCode;
		entry.controller = Robolectric.buildActivity(type, intent);
		stack.add(entry);
		anyActivity = entry.controller.get();
		entry.controller.setup();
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
				entry.controller.pause().stop().destroy();
				if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isDestroyed()) {
					ShadowActivity result = shadowOf(activity);
					shadowOf(entry.caller).callOnActivityResult(entry.requestCode, result.getResultCode(), result.getResultIntent());
				}
				if (wasTop && !stack.isEmpty()) top().controller.restart().start().resume();
				changed = true;
			}
		}
		if (stack.isEmpty()) open = false;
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

	private BufferedImage render() {
		List<View> windows = windows();
		if (windows.isEmpty() || windows.get(0).getWidth() == 0) return frame;
		View screen = windows.get(0);
		BufferedImage image = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		for (View window : windows) {
			if (window.getWidth() == 0 || window.getHeight() == 0) continue;
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			BufferedImage layer = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			layer.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
			int[] at = origin(window);
			g.drawImage(layer, at[0], at[1], null);
		}
		g.dispose();
		return image;
	}

	/** A click goes to the topmost window under it; a typed key to the topmost window. */
	private void deliver(Object event) {
		List<View> windows = windows();
		if (windows.isEmpty()) return;
		if (event instanceof int[]) {
			int[] point = (int[]) event;
			for (int i = windows.size() - 1; i >= 0; i--) {
				View window = windows.get(i);
				int[] at = origin(window);
				float x = point[0] - at[0], y = point[1] - at[1];
				if (x < 0 || y < 0 || x >= window.getWidth() || y >= window.getHeight()) continue;
				long now = SystemClock.uptimeMillis();
				window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
			return;
		}
		char c = (Character) event;
		View window = windows.get(windows.size() - 1);
		KeyEvent[] keys = c == '\b' ? keyPress(KeyEvent.KEYCODE_DEL) : c == '\n' ? keyPress(KeyEvent.KEYCODE_ENTER)
				: c == 27 ? keyPress(KeyEvent.KEYCODE_BACK)
				: KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] { c });
		for (KeyEvent key : keys == null ? new KeyEvent[0] : keys) {
			if (window == windows.get(0)) top().controller.get().dispatchKeyEvent(key);
			else window.dispatchKeyEvent(key);
		}
	}

	private static KeyEvent[] keyPress(int code) {
		return new KeyEvent[] { new KeyEvent(KeyEvent.ACTION_DOWN, code), new KeyEvent(KeyEvent.ACTION_UP, code) };
	}
}
