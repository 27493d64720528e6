package com.pelviza.mobile.android.common.widget;

import android.view.View;
import android.widget.Button;

import com.pelviza.mobile.android.widget.ImageButton;

import java.lang.ref.WeakReference;

/**
 * Holds a button's text and click listener. The view is only weakly held, so the descriptor does
 * not keep it alive.
 */
public class ButtonDescriptor {
	private View.OnClickListener clickListener;
	private CharSequence text;
	private WeakReference<View> viewRef;

	public ButtonDescriptor(CharSequence text, View.OnClickListener clicker) {
		this(text, clicker, null);
	}

	public ButtonDescriptor(CharSequence text, View.OnClickListener clicker, View v) {
		this.text = text;
		this.clickListener = clicker;

		if (v != null) {
			this.viewRef = new WeakReference<View>(v);
		}
	}

	public void applyToButton(Button button) {
		button.setOnClickListener(clickListener);
		button.setText(text);
	}

	/**
	 * Only the listener is applied here; the text is not used for image buttons.
	 */
	public void applyToImageButton(ImageButton button) {
		button.setOnClickListener(clickListener);
	}

	public View.OnClickListener getClickListener() {
		return this.clickListener;
	}
	
	public CharSequence getText() {
		return this.text;
	}
	
	/**
	 * <p>Gets the view held by this descriptor.</p>
	 * <p>
	 * Note: The view is only weakly referenced; once it has been garbage collected
	 * it gets returned as null.
	 * </p>
	 * @return The view held by this descriptor or null if the view has been destroyed
	 */
	public View getView() {
		return (viewRef != null) ? viewRef.get() : null;
	}

	/**
     * Sets the View object associated with this descriptor.  
     * @param view
     */
	public void setView(View view) {
		// A null view is allowed, and getView then returns null.
		this.viewRef = new WeakReference<View>(view);
	}
}
