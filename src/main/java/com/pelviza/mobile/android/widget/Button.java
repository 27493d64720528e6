/*
 * Button that hands its background drawable, when it has one, to a rounded-background styler
 * together with its attributes. One styler is shared by all instances through a static field,
 * built on first use from the corner-radius and border-width dimension resources.
 */
package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelviza.mobile.android.R;

public class Button extends android.widget.Button {
    private static RoundedBackgroundStyler backgroundStyler;

    public Button(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.Button);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0, defStyle);
        initBackground(context, attrs);
    }

    private void initBackground(Context context, AttributeSet attrs) {
        Drawable backgroundDrawable = getBackground();
        if (backgroundDrawable == null) return;

        // Built from the first button's resources, so later buttons reuse those dimensions even if
        // their own context would resolve different values.
        if (backgroundStyler == null) {
            backgroundStyler = new RoundedBackgroundStyler(
                    context.getResources().getDimension(R.dimen.button_bg_corner_radius),
                    context.getResources().getDimension(R.dimen.button_bg_border_width),
                    0);
        }
        backgroundStyler.apply(this, context, attrs, backgroundDrawable);
    }

}
