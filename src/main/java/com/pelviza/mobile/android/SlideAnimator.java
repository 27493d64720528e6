package com.pelviza.mobile.android;

import android.view.View;
import android.view.animation.Animation;

/**
 * SlideAnimator allows you to specify the ending visibility ({@link View#GONE}, {@link View#INVISIBLE}, {@link View#VISIBLE}) and
 * access to the animation. To start the animation, call {@link #startAnimation(boolean)} and pass true if this
 * represents a change to the visibility that should not be animated (for example, when initially launching a screen that has hidden
 * components).
 *
 */
public class SlideAnimator implements Animation.AnimationListener {
    private final View view;
    private final Animation animation;
    private final int viewEndState;

    public SlideAnimator(Animation animation, View view, int viewEndState) {
        this.animation = animation;
        this.view = view;
        this.viewEndState = viewEndState;

        // The view becomes visible at animation start and takes viewEndState at the end. Setting
        // another listener on this animation stops that.
        this.animation.setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(viewEndState);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Pass true to skip the animation and apply the ending visibility at once.
     */
    public void startAnimation(boolean immediate) {
        if (immediate) {
            // Stops any animation in progress before the visibility is set directly.
            view.clearAnimation();
            onAnimationStart(animation); // to turn view VISIBLE
            onAnimationEnd(animation); // to turn view to ending visibility
        } else {
            // Made visible first so a hidden or gone view can be seen while it slides.
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            view.startAnimation(animation);
        }
    }
}
