/*
 * Single-line autocomplete field whose layout attribute alwaysFilter makes it offer suggestions
 * regardless of input length, including on focus. Clicks always go through an internal listener; a
 * caller's listener is only stored, runs first, and filtering is then rerun if the view already
 * has focus.
 */
package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelviza.mobile.android.R;

public class AutoCompleteTextView extends android.widget.AutoCompleteTextView {

	private OnClickListener clickListener;
	/**
	 * Stays false in the layout editor, where styled attributes are not read.
	 */
	private boolean alwaysFilter = false;

	public AutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, R.style.EditBox_OneLine);
	}

	public AutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		setSingleLine(true);

		if (!isInEditMode()) {
			TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.AutoCompleteTextView);
			alwaysFilter = attrArray.getBoolean(R.styleable.AutoCompleteTextView_alwaysFilter, false);
			attrArray.recycle();
		}

		// Installed on the superclass directly because this class's setOnClickListener only
		// records the caller's listener.
		super.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
				if (hasFocus()) {
					performFiltering(getText(), 0);
				}
			}
		});
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean enoughToFilter() {
		// Skips the superclass threshold check, so even empty text is filtered.
		if (alwaysFilter) {
			return true;
		}
		return super.enoughToFilter();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (alwaysFilter && focused) {
			performFiltering(getText(), 0);
		}
	}

	@Override
	protected void replaceText(CharSequence text) {
		// Passes the field's current text instead of the chosen suggestion's text, so picking an
		// item leaves the typed text unchanged.
		super.replaceText(getText().toString());
	}

	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
