/*
 * An EditText base for timecard input fields. One internal TextWatcher per instance forwards edits
 * to overridable hooks and to an optional text-changed listener. No-op lifecycle hooks
 * (setupInput, onFieldReady, onFieldFocusLost) are left for subclasses. Static helpers let
 * subclass InputFilters preview an edit and return accept or reject results. A back-key listener
 * is called when the back key is released, before the input method handles it.
 */
package com.pelviza.mobile.android.common.timecard;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class ExtendedEditText extends EditText {
	
	private OnBackKeyPressedListener backKeyListener;

	/**
	 * Empty hooks, called from the watcher, that subclasses override to react before and after
	 * each text change.
	 */
	protected void beforeTextChanged2(CharSequence s, int start, int count, int after) {
	}

	protected void afterTextChanged2(Editable s) {
	}

	/**
	 * The listener fires only while the field is visible and focused, so changes to a hidden or
	 * unfocused field go unreported.
	 */
	protected void notifyTextChanged(CharSequence s, int start, int before, int count) {
		if (textChangedListener != null && getVisibility() == View.VISIBLE && hasFocus())
			textChangedListener.onTextChanged();
	}

	private OnTextChangedListener textChangedListener;
	
	public void setupInput() {
	}

	/**
	 * An InputFilter returning null accepts the source text unchanged.
	 */
	protected static CharSequence emptyFilterResult() {
		return null;
	}

	@SuppressWarnings("deprecation")
	protected static CharSequence subSequenceWithSpans(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		
		// This is the current text being replaced. Returning it as the filter result leaves the
		// field as it was; inserting at dstart = dend = 3 returns "", so nothing is added.
		CharSequence result = dest.subSequence(dstart, dend);
		
		// make sure input source is spanned
		if (source instanceof Spanned) {
			
			SpannableString sub = new SpannableString(result);
			
			// span copy failures are ignored; the text itself is still returned
			try {
				Spanned spanned = (Spanned) source;
				TextUtils.copySpansFrom(spanned, start, end, null, sub, 0);
			} catch (Exception e) {
			}
			
			return sub;
			
		} else {
			return result;
		}
	}

	/**
	 * Previews the text after the edit. For example, dest "12.5" with source "." inserted at 2
	 * yields "12..5".
	 */
	protected static CharSequence concatEdit(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		return TextUtils.concat(dest.subSequence(0, dstart), source.subSequence(start, end), dest.subSequence(dend, dest.length()));
	}

	public interface OnTextChangedListener {
		public void onTextChanged();
	}

	public void onFieldReady() {
	}

	public void onFieldFocusLost() {
	}

	public interface OnBackKeyPressedListener
	{
		public void onBackKeyPressed();
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Only the key release triggers the listener; the press is ignored.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backKeyListener != null)
		{
			backKeyListener.onBackKeyPressed();
		}
		
		// The event is still passed on, so the back key keeps its normal effect.
		return super.onKeyPreIme(keyCode, event);
	}
	
	public void setOnBackKeyPressedListener(OnBackKeyPressedListener l) {
		backKeyListener = l;
	}
	
	public void setOnTextChangedListener(OnTextChangedListener l) {
		textChangedListener = l;
	}

	
	public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initTextWatcher();
	}

	public ExtendedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initTextWatcher();
	}

	public ExtendedEditText(Context context) {
		super(context);
		this.initTextWatcher();
	}
	
	/**
	 * Called from every constructor after the superclass is set up, so each instance registers
	 * exactly one watcher.
	 */
	private void initTextWatcher() {
		backKeyListener = null;
		textChangedListener = null;
		
		this.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				notifyTextChanged(s, start, before, count);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextChanged2(s, start, count, after);
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				afterTextChanged2(s);
			}
		});
	}
}
