/*
 * Shows long text either in full or cut down to a tail with a "more..." label, and a tap on the
 * label switches between the two. setText stores the text and lays it out once unchanged. If the
 * layout then has more than two lines and more characters than twice its longest line, labels are
 * appended to both versions. The touch and click overrides stop a label tap from also reaching the
 * caller's click listener.
 */
package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

/**
 * Custom TextView, that allows collapsing/expanding the text.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {
	private static final String ELLIPSIS = "...";
	
	private CharSequence fullText = "";
	private CharSequence collapsedText = "";
	private boolean expanded = false;

	private CharSequence lessText = "less";
	private CharSequence moreText = "more...";
	private BufferType bufferType;
	private boolean suppressClick;
	private boolean touching;
	private double lineCount = 2;
	private int maxCollapsedLength;

	private OnClickListener userClickListener;
	
	public ExpandableTextView(Context context) {
		this(context, null);
	}
	
	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		
		// Attributes not given keep the defaults.
		for(int i = 0, count = a.getIndexCount(); i < count; i++) {
			int index = a.getIndex(i);
			switch(index) {
				case R.styleable.ExpandableTextView_lessText:
					lessText = a.getString(index);
					break;
				case R.styleable.ExpandableTextView_moreText:
					moreText = a.getString(index);
					break;
			}
		}
		
		a.recycle();
	}
	
	/**
	 * Setting expanded to true makes getDisplayableText pick collapsedText, so after this call the
	 * shortened text with the more label is shown.
	 */
	private void expandText() {
		expanded = true;
		collapsedText = truncate(fullText) + "\n" + moreText;
		fullText = fullText + "\n" + lessText;
	}
	
	/**
	 * Finds the trailing label by its last occurrence in the displayed text; when the text ends
	 * with neither label the range stays {0, 0}.
	 */
	private int[] getToggleRange(String text) {
		int[] range = new int[2];
		if (lessText == null || moreText == null) {
			// Hotspot not initialized yet.
		} else if (text.endsWith(lessText.toString())) {
			range[0] = getDisplayableText().toString().lastIndexOf(lessText.toString());
			range[1] = getDisplayableText().toString().length();
		} else if (text.endsWith(moreText.toString())) {
			range[0] = getDisplayableText().toString().lastIndexOf(moreText.toString());
			range[1] = getDisplayableText().toString().length();
		}
		
		return range;
	}
	
	/**
	 * Keeps the end of the text. For length 10 and maxCollapsedLength 6, start is 4 and
	 * substring(7, 10) gives the last three characters, so with the dots the result is 6
	 * characters long.
	 */
	private CharSequence truncate(CharSequence s) {
		if(s != null) {
			if(s.length() > this.maxCollapsedLength) {
				int start = s.length() - this.maxCollapsedLength;
				int end = s.length();
				s = "..." + s.toString().substring(start + 3, end);
			}
		}
		
		return s;
	}
	
	/**
	 * The first applyText lays out the plain text so needsCollapse can measure it; only after that
	 * are the labels added and the text applied again.
	 */
	private void updateText() {
		applyText();
		
		if (needsCollapse()) {
			expandText();
			applyText();
			requestLayout();
		}
	}

	private CharSequence getDisplayableText() {
		return expanded ? collapsedText : fullText;
	}

	/**
	 * A spannable buffer is always used because the text is then cast to Spannable to attach the
	 * toggle span and its color.
	 */
	private void applyText() {
		CharSequence text = getDisplayableText();

		super.setText(text, BufferType.SPANNABLE);

		Spannable str = (Spannable) getText();
		if (text != null) {
			int[] range = getToggleRange(text.toString());
			if (range.length != 0 && !TextUtils.isEmpty(collapsedText)) {
				setMovementMethod(LinkMovementMethod.getInstance());
				str.setSpan(toggleSpan, range[0], range[1],
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new ForegroundColorSpan(Color.BLUE), range[0],
						range[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Before the first layout, getMaxLineLength gives 0, so nothing collapses on that pass. With a
	 * layout, a longest line of 30 characters sets the limit to 60, so 80 characters over 3 lines
	 * collapse.
	 */
	private boolean needsCollapse() {
		int characterCount = getText().toString().length();
		double maxLine = getMaxLineLength(getLayout());

		if (maxLine == 0) {
			lineCount = measureLines(getText().toString(), getWidth() + 0.0);
		} else {
			lineCount = getLineCount();
			maxCollapsedLength = (int)(maxLine*2);
			return  ((characterCount > maxCollapsedLength) && (lineCount>2));
		}

		return false;
	}

	public double measureLines(String text, double layoutWidth) {
		Paint paint = getPaint();
		float fontSize = getTextSize();
		Rect bounds = new Rect();
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		paint.getTextBounds(text.toString(), 0, text.length(), bounds);

		return Math.ceil((int) Math.ceil(bounds.width()) / layoutWidth);
	}

	public int getMaxLineLength(Layout l) {
		if (l == null) {
			return 0;
		}
		int maxLength = 0;
		for (int i = l.getLineCount() - 1; i >= 0; i--) {
			int lineLength = l.getLineEnd(i) - l.getLineStart(i);
			if (lineLength > maxLength) {
				maxLength = lineLength;
			}
		}
		return maxLength;
	}
	
	public boolean isTouching() {
		return touching;
	}

	public void suppressNextClick() {
		suppressClick = true;
	}

	public void removeToggleSpan() {
		Spannable str = (Spannable) getText();
		str.removeSpan(toggleSpan);
	}
	
	public void reset() {
		fullText = "";
		collapsedText = "";
		expanded = false;
		setLineCount(1);
		setText(null);
	}
	
	/**
	 * A tap first reaches the span from onTouchEvent while touching is false, where it toggles and
	 * flags the next view click to be skipped. If the same tap reaches it again through TextView's
	 * own touch handling, touching is true and it returns.
	 */
	public ClickableSpan toggleSpan = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			if (widget instanceof ExpandableTextView) {
				ExpandableTextView tv = (ExpandableTextView) widget;
				if (tv.isTouching()) {
					return;
				} else {
					tv.suppressNextClick();
				}
			}

			expanded = !expanded;
			applyText();
			requestFocusFromTouch();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(getMovementMethod() != null) {
			getMovementMethod().onTouchEvent(this, (Spannable)getText(), event);
		}
		
		touching = true;
		boolean consumed = super.onTouchEvent(event);
		touching = false;
		
		return consumed;
	}

	public void setLineCount(double count) {
		lineCount = count;
	}

	@Override
	public void onClick(View view) {
		if (suppressClick) {
			suppressClick = false;
		} else if(userClickListener != null) {
			userClickListener.onClick(view);
		}
	}

	/**
	 * The caller's listener is kept aside and this view registers itself, so onClick can drop the
	 * single click flagged by the toggle span.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		userClickListener = l;
		super.setOnClickListener(this);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		fullText = text;
		collapsedText = "";
		expanded = false;
		bufferType = type;
		
		updateText();
	}
}
