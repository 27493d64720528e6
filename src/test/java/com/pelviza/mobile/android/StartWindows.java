package com.pelviza.mobile.android;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The start window's part of a device's window manager (used by StartApp, not a test): which of the
 * app's windows takes the keys, the dimming behind a dialog, and the picture of a page drawn under the
 * app's windows shown over it.
 */
final class StartWindows {

	private StartWindows() {
	}

	/**
	 * The focused window: the topmost one that takes focus, as on a device, so that a popup that takes
	 * none (a text cursor handle, a field's error bubble) leaves the keys to the field under it.
	 */
	static View keyWindow(List<View> windows) {
		for (int i = windows.size() - 1; i > 0; i--) {
			ViewGroup.LayoutParams params = windows.get(i).getLayoutParams();
			if (!(params instanceof WindowManager.LayoutParams)
					|| (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) return windows.get(i);
		}
		return windows.get(0);
	}

	/** Dims the screen behind a window that asks for it (a dialog), as a device does. */
	static void dimBehind(Graphics g, View window, int width, int height) {
		ViewGroup.LayoutParams params = window.getLayoutParams();
		if (!(params instanceof WindowManager.LayoutParams)
				|| (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) == 0) return;
		g.setColor(new Color(0, 0, 0, Math.round(255 * ((WindowManager.LayoutParams) params).dimAmount)));
		g.fillRect(0, 0, width, height);
	}

	/** Draws the page (Swing's view, hidden while the app's windows are over it) at its place. */
	static void drawPage(Graphics g, JComponent page, Rectangle bounds) throws Exception {
		if (bounds == null || bounds.isEmpty()) return;
		BufferedImage picture = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
		SwingUtilities.invokeAndWait(() -> {
			Graphics pg = picture.getGraphics();
			page.paint(pg);
			pg.dispose();
		});
		g.drawImage(picture, bounds.x, bounds.y, null);
	}
}
