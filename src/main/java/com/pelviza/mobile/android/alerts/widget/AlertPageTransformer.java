package com.pelviza.mobile.android.alerts.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades the alert pages of the home screen's alerts header in and out as they slide.
 */
public class AlertPageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
	}
}
