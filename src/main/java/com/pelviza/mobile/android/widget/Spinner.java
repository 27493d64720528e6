/*
 * A spinner that restyles its own background once, at construction, through a rounded background
 * styler. The styler's defaults are a corner radius and border width from dimension resources and
 * a level of 1. Both constructors end in applyStyle.
 */
package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelviza.mobile.android.R;

public class Spinner extends android.widget.Spinner {
    
    /**
     * Static, so a single styler is built from the first spinner's resources and shared by all
     * spinners. Its stored values change on each apply.
     */
    private static RoundedBackgroundStyler styler;

    public Spinner(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.Spinner);
    }
    
    private void applyStyle(Context context, AttributeSet attrs) {
        Drawable background = this.getBackground();
        // Without a background there is nothing to wrap, so styling is skipped.
        if (background == null) return;
        
        if (styler == null) {
            styler = new RoundedBackgroundStyler(
                    context.getResources().getDimension(R.dimen.button_bg_corner_radius),
                    context.getResources().getDimension(R.dimen.button_bg_border_width),
                    1);
        }
        styler.apply(this, context, attrs, background);
    }
    
    public Spinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        
        applyStyle(context, attrs);
    }
}
