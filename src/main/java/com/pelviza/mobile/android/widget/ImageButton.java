/*
 * Image button that gives its background rounded corners and a border, using the button corner
 * radius and border width dimensions. One static styler is shared by all instances. The first
 * button that has a background creates it, so the dimensions come from that first context. A
 * button without a background is left unchanged.
 */
package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelviza.mobile.android.R;

public class ImageButton extends android.widget.ImageButton {
	private static RoundedBackgroundStyler roundedBackground;
	
	public ImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.style.Widget_ImageButton);
	}
	
	private void applyRoundedBackground(Context context, AttributeSet attrs) {
		Drawable background = getBackground();
		
		if(background == null) {
			return;
		}
		
		if(roundedBackground == null) {
			roundedBackground = new RoundedBackgroundStyler(
					context.getResources().getDimension(R.dimen.button_bg_corner_radius),
					context.getResources().getDimension(R.dimen.button_bg_border_width),
					0);
		}

		roundedBackground.apply(this, context, attrs, background);
	}
	
	public ImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		applyRoundedBackground(context, attrs);
	}
}
