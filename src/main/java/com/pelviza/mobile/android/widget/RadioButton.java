/*
 * Radio button whose background gets rounded corners with no border. The two-argument constructor
 * supplies the RadioGroup style, which the three-argument form passes to the superclass as the
 * default style resource. The static styler is created once by the first button that has a
 * background, then shared by every later button.
 */
package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelviza.mobile.android.R;

public class RadioButton extends android.widget.RadioButton {
	private static RoundedBackgroundStyler roundedBackground;
	
	public RadioButton(Context context, AttributeSet attrs) {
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
					0, // no border
					1);
		}
		
		roundedBackground.apply(this, context, attrs, background);
	}

	public RadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0, defStyle);
		applyRoundedBackground(context, attrs);
	}
}
