package com.pelviza.mobile.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelviza.mobile.android.R;

public class BalloonController {

	/**
	 * setContent checks only for ARROW_DOWN; any other value keeps the arrow on top.
	 */
	public static final byte ARROW_UP = 2;
	public static final byte ARROW_DOWN = 1;
	private View popupView;
	private ImageView arrowImage;
	private ImageView arrowDownImage;
	private ViewGroup contentSection;
	private PopupController balloon;
	private boolean alignEnabled = true;
	private int arrowWidth;
	private boolean arrowOnTop = true;
	private Activity activity;

	/**
	 * Example: an anchor at screen x 300 that is 100 wide has its center at 350. With the content
	 * at x 20 this becomes 330, and a 20-pixel arrow gives a left padding of 320, which is then
	 * clamped.
	 */
	private void positionArrow(View anchor, View arrow) {
		// Position the arrow to point at the center of the anchor
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int x = location[0] + anchor.getWidth() / 2;

		contentSection.getLocationOnScreen(location);
		x -= location[0];

		x -= arrowWidth / 2;

		// Keep the arrow pointing within the bubble view
		x = Math.max(contentSection.getPaddingLeft(), x);
		// The arrow's left edge stays between the left padding and the width minus the right
		// padding minus arrowWidth, plus one pixel.
		x = Math.min(contentSection.getWidth() - contentSection.getPaddingRight() - arrowWidth + 1, x);

		// The arrow is moved by its left padding, not by its layout position.
		arrow.setPadding(x, 0, 0, 0);

		arrow.setVisibility(View.VISIBLE);
	}

	/*
	 * Shows an arrow pointing up
	 *
	 * @param anchor view that the arrow will point to
	 * @param dx adjust horizontal position
	 * @param dy adjust vertical position
	 */
	private void showAbove(View anchor, int dx, int dy) {
		if (!prepareBalloon(anchor)) {
			return;
		}

		balloon.showDropDownWithOffset(dx, dy);

		// hide the arrow from the screen until position of balloon can be determined.
		arrowImage.setVisibility(View.INVISIBLE);
		scheduleReveal(arrowImage, anchor, this.alignEnabled);
	}

	/*
	 * Shows an arrow pointing down
	 *
	 * @param anchor view that the arrow will point to
	 * @param dy adjust vertical position
	 */
	private void showBelow(View anchor, int dy) {

		if (!prepareBalloon(anchor)) {
			return;
		}

		// Calculate arrow position
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupView.setLayoutParams(params);

		popupView.measure(View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int h_d = popupView.getMeasuredHeight();

		// Puts the balloon's bottom edge at the anchor's top, then shifts it by dy.
		int y = location[1] - h_d + dy;

		contentSection.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int x = location[0]
				- (contentSection.getMeasuredWidth() - contentSection.getPaddingRight() * 2 - contentSection.getPaddingLeft() * 2 - arrowWidth + 1);

		this.balloon.showAt(x, y);

		// hide the arrow from the screen until position of balloon can be determined.
		arrowDownImage.setVisibility(View.INVISIBLE);
		arrowImage.setVisibility(View.GONE);
		scheduleReveal(arrowDownImage, anchor, !this.arrowOnTop && this.alignEnabled);
	}

	private void scheduleReveal(final View arrow, final View anchor, final boolean align) {
		Runnable action = new Runnable() {
			public void run() {
				if (align) {
					positionArrow(anchor, arrow);
				}
				popupView.requestFocus();
			}
		};
		// A zero width means the content is not laid out yet, so the arrow is placed 50 ms later
		// instead of on the next pass of the message queue.
		if (contentSection.getWidth() != 0) {
			anchor.post(action);
		} else {
			anchor.postDelayed(action, 50);
		}
	}

	/*
	 * Sets up the balloon to be used for display
	 *
	 * @param anchor view that the arrow will point to
	 *
	 * @return true if balloon was successfully prepared
	 */
	private boolean prepareBalloon(View anchor) {
		// Already showing: point it at the new anchor and refresh it
		if (balloon != null && balloon.isShowing()) {
			// Returning false tells callers not to show the balloon again, since it is already on
			// screen.
			balloon.anchor = anchor;
			balloon.refresh();

			return false;
		}

		// Create containing bubble and set its content
		balloon = new PopupController(anchor);

		this.balloon.attach(this.activity);

		balloon.setContentView(popupView);

		return true;
	}

	/*
	 * Sets the content of the bubble
	 */
	public void setContent(Context context, View content, ViewGroup.LayoutParams params, int arrowPointDirection) {
		// setContent must run before any show call, because the show paths use popupView,
		// contentSection and arrowWidth set here.
		popupView = LayoutInflater.from(context).inflate(R.layout.popup_list, null);

		if (arrowPointDirection == ARROW_DOWN) {
			arrowOnTop = false;
		}

		arrowImage = (ImageView) popupView.findViewById(R.id.balloon_arrow);
		contentSection = (ViewGroup) popupView.findViewById(R.id.balloon_section);
		arrowDownImage = (ImageView) popupView.findViewById(R.id.balloon_arrow_down);

		if (arrowOnTop) {
			arrowImage.setVisibility(View.VISIBLE);
			arrowDownImage.setVisibility(View.GONE);
			// arrowWidth comes from the drawable of the visible arrow and is used in all later
			// positioning.
			arrowWidth = arrowImage.getDrawable().getIntrinsicWidth();
		} else {
			arrowImage.setVisibility(View.GONE);
			arrowDownImage.setVisibility(View.VISIBLE);
			arrowWidth = arrowDownImage.getDrawable().getIntrinsicWidth();
		}

		if (params != null) {
			contentSection.addView(content, params);
		} else {
			contentSection.addView(content);
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void hide() {
		if (balloon != null && balloon.isShowing())
			balloon.dismiss();
	}

	public void setAlignDisabled(boolean disabled) {
		this.alignEnabled = !disabled;
	}

	public void show(View anchor) {
		this.toggle(anchor, 0, 0);
	}

	/*
	 * Hides or shows the balloon depending on the current state
	 *
	 * @param anchor view that the arrow points to
	 */
	public void toggle(View anchor, int dx, int dy) {
		// A showing balloon is hidden here, so calling show() on a visible balloon also hides it.
		if (balloon != null && balloon.isShowing()) {
			hide();
		} else {
			if (arrowOnTop) {
				showAbove(anchor, dx, dy);
			} else {
				showBelow(anchor, dy);
			}
		}
	}
}
