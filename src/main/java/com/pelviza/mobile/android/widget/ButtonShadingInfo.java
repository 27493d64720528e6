/*
 * Reads a view's Button styleable attributes and wraps a given drawable in a ShadedButtonDrawable
 * with a level, a border width and per-corner radii, then installs it as the view's background.
 * The constructor values are the defaults used when an attribute is absent. assignDrawable does
 * nothing when the drawable is null or enableStyling is false.
 */
package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelviza.mobile.android.R;

public class ButtonShadingInfo {

	/**
	 * These hold the values resolved by the most recent assignDrawable call that got past the
	 * early returns.
	 */
	private int level;
	private float[] cornerRadii;
	private float borderWidth;

	private int defLevel;
	private float defCornerRadius; 
	private float defBorderWidth;

	public ButtonShadingInfo(float radius, float borderWidth, int level) {
		this.defCornerRadius = radius;
		this.defBorderWidth = borderWidth;
		this.defLevel = level;
	}

	public void assignDrawable(View view, Context context, AttributeSet attrs, Drawable drawable) {
		if (drawable == null) return;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button);

		boolean useStyling = a.getBoolean(R.styleable.Button_enableStyling, true);
		if (!useStyling) {
			// Recycled before the early return so the TypedArray is released on both paths.
			a.recycle();
			return;
		}

		level = a.getInteger(R.styleable.Button_level, defLevel);
		borderWidth = a.getDimension(R.styleable.Button_borderWidth, defBorderWidth);

		float radius = a.getDimension(R.styleable.Button_cornerRadius, this.defCornerRadius);
		
		// Corners go top-left, top-right, bottom-right, bottom-left. Each corner starts at the
		// shared radius and is replaced only if its own attribute is set. With cornerRadius 8 and
		// cornerRadiusTopLeft 0, the array is {0, 8, 8, 8}.
		cornerRadii = new float[]{radius, radius, radius, radius};
		filloutRadius(cornerRadii, 0, a, R.styleable.Button_cornerRadiusTopLeft);
		filloutRadius(cornerRadii, 1, a, R.styleable.Button_cornerRadiusTopRight);
		filloutRadius(cornerRadii, 2, a, R.styleable.Button_cornerRadiusBottomRight);
		filloutRadius(cornerRadii, 3, a, R.styleable.Button_cornerRadiusBottomLeft);
		a.recycle();

		Drawable styleDrawable = ShadedButtonDrawable.get(drawable, radius, cornerRadii, borderWidth);
		styleDrawable.setLevel(level);
		
		// Padding is saved first because setting a background can replace the view's padding with
		// the drawable's padding. It is restored right after setBackground.
		int paddingLeft = view.getPaddingLeft();
		int paddingTop = view.getPaddingTop();
		int paddingRight = view.getPaddingRight();
		int paddingBottom = view.getPaddingBottom();

		view.setBackground(styleDrawable);
		
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	private void filloutRadius(float[] cornerRadii, int index, TypedArray a, int style) {
		if (a.hasValue(style)) {
			cornerRadii[index] = a.getDimension(style, 0.0f);
		}
	}

}
