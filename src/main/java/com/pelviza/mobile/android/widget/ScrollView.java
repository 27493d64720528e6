/*
 * Extends the platform ScrollView so that a single listener hears about vertical scrolling. A
 * later call to setOnScrollUpAndDownListener replaces the earlier listener.
 */
package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ScrollView that tells a listener each time its content scrolls up or down.
 */
public class ScrollView extends android.widget.ScrollView {

	public interface OnScrollUpAndDownListener {
		void onScrollUpAndDown();
	}

	private OnScrollUpAndDownListener scrollListener;

	public ScrollView(Context context) {
		super(context);
	}

	public ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollUpAndDownListener(OnScrollUpAndDownListener listener) {
		scrollListener = listener;
	}

	/**
	 * The parent's handling runs first. The listener gets no direction or distance, so moving the
	 * top from 0 to 40 and back to 0 fires it twice.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only vertical moves are reported.
		if (t != oldt && scrollListener != null) {
			scrollListener.onScrollUpAndDown();
		}
	}
}
