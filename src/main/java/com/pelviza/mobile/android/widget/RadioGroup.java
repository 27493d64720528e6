/*
 * Radio group whose background gets the button corner radius and the group border width. One
 * static styler is built by the first group that has a background and reused by every later group.
 * A group without a background is left unstyled. The three-argument constructor does not pass
 * defStyle on to the superclass.
 */
package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelviza.mobile.android.R;

public class RadioGroup extends android.widget.RadioGroup {
	private static RoundedBackgroundStyler roundedBackground;
	
	public RadioGroup(Context context, AttributeSet attrs) {
		this(context, attrs, R.style.RadioGroup);
	}
	
	private void applyRoundedBackground(Context context, AttributeSet attrs) {
		Drawable background = getBackground();
		
		if(background == null) {
			return;
		}
		
		if(roundedBackground == null) {
			roundedBackground = new RoundedBackgroundStyler(
					context.getResources().getDimension(R.dimen.button_bg_corner_radius),
					context.getResources().getDimension(R.dimen.groupbutton_bg_border_width),
					1);
		}

		roundedBackground.apply(this, context, attrs, background);
	}

	public RadioGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		applyRoundedBackground(context, attrs);
	}
}
