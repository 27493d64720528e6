/*
 * Slides a view by animating its bottom margin while also running the inherited scale animation.
 * The constructor reads the target's current height and FrameLayout bottom margin once, so the
 * target must already be laid out inside a FrameLayout when this is built. Each frame then moves
 * the margin between the two computed values and asks the parent to lay out again.
 */
package com.pelviza.mobile.android.widget;

import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class MarginSlideAnimation extends ScaleAnimation {
    public static final boolean ENABLED = true;
    public static final boolean DISABLED = false;

    private boolean hideOnEnd = DISABLED;
    private View target;
    private FrameLayout.LayoutParams params;
    private int startMargin;
    private int endMargin;

    // Animates the target's bottom margin; hideOnEnd hides the target once the animation ends
    public MarginSlideAnimation(float fromX, float toX, float fromY, float toY, int duration, int startOffset, View target, boolean hideOnEnd) {
        super(fromX, toX, fromY, toY);
        setDuration(duration);
        setStartOffset(startOffset);

        this.target = target;
        this.hideOnEnd = hideOnEnd;
        params = (FrameLayout.LayoutParams) this.target.getLayoutParams();
        int targetHeight = this.target.getHeight();
        // Y factors are taken as fractions of the view's height shown above its resting margin;
        // for example, height 100, bottomMargin 0 and fromY 0 give -100, fully below, while toY 1
        // gives 0.
        startMargin = (int)(targetHeight * fromY) + params.bottomMargin - targetHeight;
        endMargin = (int)(targetHeight * toY) + params.bottomMargin - targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // On the final frame the margin is left at its last set value and the view is only hidden,
        // when hideOnEnd is true.
        if(interpolatedTime < 1.0f) {
            int newBottomMargin = startMargin + (int)((endMargin - startMargin)*interpolatedTime);
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, newBottomMargin);
            target.getParent().requestLayout();
        } else if(hideOnEnd) {
            target.setVisibility(View.GONE);
        }
    }
}
