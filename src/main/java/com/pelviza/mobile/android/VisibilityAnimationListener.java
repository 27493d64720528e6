package com.pelviza.mobile.android;

import android.view.View;
import android.view.animation.Animation;

/**
 * A class that works for basic cases where the visibility should be set to {@link View#GONE}
 * or {@link View#INVISIBLE} after an animation completes.
 */
public class VisibilityAnimationListener implements Animation.AnimationListener
{
    private final int endVisibility;
    private final Animation animation;
    private final View target;

    /**
     * @param animation the animation to which this listener is attached
     * @param v the view to set the visibility
     * @param finalVisibility apply this final visibility after the animation completes
     */
    public VisibilityAnimationListener (Animation animation, View v, int finalVisibility)
    {
        this.target = v;
        this.endVisibility = finalVisibility;
        this.animation = animation;
        // An Animation holds a single listener, so this replaces any listener set before.
        animation.setAnimationListener (this);
    }


    /**
     * Applies the final visibility, with or without running the animation.
     * @param visible if true, the animation is skipped and the final visibility is applied at once;
     * otherwise the view is made visible and the animation is started.
     */
    public void startAnimation (boolean visible)
    {
        if (visible)
        {
            // Runs the start and end callbacks directly, so the view ends at endVisibility without
            // animating.
            target.clearAnimation ();
            onAnimationStart(animation);
            onAnimationEnd (animation);
        }
        else
        {
            // make sure the view visible; animations do not affect visibility
            target.setVisibility (View.VISIBLE);
            target.clearAnimation ();
            target.startAnimation (animation);
        }
    }

    @Override
    public void onAnimationEnd (Animation animation)
    {
        // Also called directly from startAnimation, so it must not depend on the animation having
        // run.
        target.setVisibility (endVisibility);
    }

    @Override
    public void onAnimationRepeat (Animation animation)
    {
    }

    @Override
    public void onAnimationStart (Animation animation)
    {
        // Forces the view visible so it can be seen while animating, even if it was gone before.
        target.setVisibility (View.VISIBLE);
    }
}
