/*
 * Wraps a PopupWindow tied to an anchor view and can add a dimming overlay behind it. Callers set
 * content with setContentView or setContentResource and may call attach to lay a translucent
 * overlay over the activity, plus one over the action bar tab strip when it exists. They then call
 * a show method. Every show path goes through prepareShow, which checks the content, applies the
 * background and window flags, and fades the overlays in. Dismissing fades them out and removes
 * them once the animation ends, so attach must be called again for a later show to be dimmed.
 */
package com.pelviza.mobile.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelviza.mobile.android.KronosMobile;

public class PopupController {
    private final PopupWindow popup;
    private final WindowManager windowManager;
    /**
     * contentView is what prepareShow checks and re-applies. The two overlays exist only between
     * attach and the end of the fade-out.
     */
    private View contentView, overlayView, actionBarOverlay;
    protected View anchor;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    /**
     * Null means prepareShow substitutes an empty bitmap drawable.
     */
    private Drawable background = null;

    public PopupController(View anchor) {
        this.anchor = anchor;
        popup = new PopupWindow(anchor.getContext());

        // Touches outside the popup arrive as ACTION_OUTSIDE because prepareShow makes it
        // outside-touchable. Those events dismiss the popup and are consumed; all other events go
        // on to normal handling.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

        // Called from the constructor, so a subclass override runs before that subclass's field
        // initialisers and constructor body.
        onInit();
    }

    public void attach(Activity activity) {
        // Skipped for a null activity or while an overlay still exists, so a second attach before
        // the fade-out finishes does nothing.
        if (activity != null && overlayView == null) {
            // Fade-in takes 700 ms and fade-out 200 ms. The same two animation objects are shared
            // by both overlays.
            fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(700);
            
            fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setDuration(200);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal waits for the fade-out to finish. Nulling the fields lets a later
                    // attach build new overlays.
                    if (overlayView != null) {
                        ((ViewGroup)overlayView.getParent()).removeView(overlayView);
                        overlayView = null;
                    }
                    if (actionBarOverlay != null) {
                        ((ViewGroup)actionBarOverlay.getParent()).removeView(actionBarOverlay);
                        actionBarOverlay = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            
            overlayView = createOverlay(activity);
            // Tapping the dimmed area dismisses the popup, which triggers the fade-out listener
            // installed below.
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            // Added full size on top of the activity content. It starts GONE and becomes visible
            // only in prepareShow.
            activity.addContentView(overlayView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                            .LayoutParams.MATCH_PARENT));
            
            ActionBarAnchor aba = new ActionBarAnchor(activity);
            // The tab strip sits in the action bar container, outside the activity content, so it
            // needs its own overlay sized to the strip.
            if (aba.hasTabScroller()) {
                actionBarOverlay = createSizedOverlay(activity, aba);
                aba.getActionBarContainer().addView(actionBarOverlay);
            }

            // PopupWindow keeps a single dismiss listener. A later setOnDismissListener call
            // replaces this fade-out listener, and a later attach replaces the caller's listener.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (overlayView != null) {
                        overlayView.startAnimation(fadeOutAnimation);
                        overlayView.setVisibility(View.GONE);
                    }
                    if (actionBarOverlay != null) {
                        actionBarOverlay.startAnimation(fadeOutAnimation);
                        actionBarOverlay.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    protected void onInit() {
    }

    protected void onBeforeShow() {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setContentResource(int resId) {
        LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(resId, null));
    }

    public void setContentView(View root) {
        contentView = root;
        popup.setContentView(root);
    }
    
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    /**
     * Shared setup for every show method. It throws IllegalStateException when no content was set.
     * It re-applies the stored background each time, so a setBackground call between shows takes
     * effect on the next show.
     */
    private void prepareShow() {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called " +
                    "with a view to display.");
        }
        onBeforeShow();

        if (background == null) {
            // With no caller background, an empty BitmapDrawable is set so the popup still has a
            // non-null background drawable.
            popup.setBackgroundDrawable(new BitmapDrawable(KronosMobile.getInstance().getResources(), (Bitmap)null));
        } else {
            popup.setBackgroundDrawable(background);
        }
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        // Focusable plus outside-touchable let the popup take key input and receive the
        // ACTION_OUTSIDE events handled by the constructor's touch interceptor.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setContentView(contentView);
        
        // Overlays are made visible and faded in on every show, as long as attach has created them
        // and they have not yet been removed.
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
            overlayView.startAnimation(fadeInAnimation);
        }
        if (actionBarOverlay != null) {
            actionBarOverlay.setVisibility(View.VISIBLE);
            actionBarOverlay.startAnimation(fadeInAnimation);
        }
    }

    public void showAt(int x, int y) {
        prepareShow();
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void showDropDown() {
        prepareShow();
        popup.showAsDropDown(anchor);
    }

    public void showDropDownAtOrigin() {
        showDropDownWithOffset(0, 0);
    }

    public void showDropDownWithOffset(int xOffset, int yOffset) {
        prepareShow();
        popup.showAsDropDown(anchor, xOffset, yOffset);
    }

    public void showAtAnchor() {
        showAtAnchorOffset(0, 0);
    }

    /**
     * Centres the popup horizontally on the display, then places it above the anchor when the
     * space above is tall enough, otherwise below.
     */
    public void showAtAnchorOffset(int xOffset, int yOffset) {
        prepareShow();

        // Get view location on the screen
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        // Screen-space bounds of the anchor, used only for the vertical choice below.
        Rect anchorRect = new Rect(anchorLocation[0], anchorLocation[1],
                anchorLocation[0] + anchor.getWidth(),
                anchorLocation[1] + anchor.getHeight());

        // Measure content view
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(parms);
        // The measured width and height feed the position arithmetic below.
        contentView.measure(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        Point size = new Point();
        Display display = windowManager.getDefaultDisplay();

        // Get display size
        display.getSize(size);
        // Example: a display width of 1080 and a content width of 400 give x = 340 before xOffset
        // is added.
        int x = ((size.x - width) / 2) + xOffset;  // center horizontally

        // Determine vertical placement: above or below anchor
        int y;
        // Content taller than the anchor's top edge goes below the anchor. With height 200 and
        // anchor top 150, y = anchor bottom + yOffset. With anchor top 600, y = 400 + yOffset.
        if (height > anchorRect.top) {
            y = anchorRect.bottom + yOffset;
        } else {
            y = anchorRect.top - height + yOffset;
        }
        
        // Absolute screen coordinates with no gravity, matching getLocationOnScreen above.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void refresh() {
        // Pushes the current popup settings to a window that is already showing.
        popup.update();
    }
    
    private View createSizedOverlay(Activity activity, ActionBarAnchor aba) {
        View result = createOverlay(activity);
        // Uses the tab strip's current size, so the strip must already be laid out; an unmeasured
        // strip yields a zero-size overlay.
        int height = aba.getTabScroller().getHeight();
        int width = aba.getTabScroller().getWidth();
        // Bottom gravity lays the overlay over the tab strip at the bottom of the action bar
        // container.
        result.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM));
        return result;
    }
    
    private View createOverlay(Activity activity) {
        View result = new View(activity);
        // Semi-transparent black. It is created GONE and non-focusable, so it neither shows nor
        // takes focus until prepareShow.
        result.setBackgroundColor(0x80000000);
        result.setVisibility(View.GONE);
        result.setFocusable(false);
        return result;
    }
    
    /**
     * Finds the platform action bar container and its tab strip in the activity's window. Either
     * one may be null when the window has no such view.
     */
    private class ActionBarAnchor {
        private FrameLayout actionBarContainer;
        private HorizontalScrollView tabScroller;
        
        private Activity activity;
        
        public ActionBarAnchor(Activity activity) {
            this.activity = activity;
            
            actionBarContainer = findActionBarContainer();
            tabScroller = findTabScroller();
        }
        
        private FrameLayout findActionBarContainer() {
            // Looks up the framework's view id by name at run time. A missing view, or one that is
            // not a FrameLayout, yields null.
            int actionBarId = activity.getResources().getIdentifier("action_bar_container", "id", "android");
            View actionBarView = activity.getWindow().getDecorView().findViewById(actionBarId);
            if (actionBarView instanceof FrameLayout) {
                return ((FrameLayout)actionBarView);
            }
            return null;
        }
        
        private HorizontalScrollView findTabScroller() {
            if (actionBarContainer != null) {
                // Returns the first direct child that is a HorizontalScrollView; deeper
                // descendants are not searched.
                for (int i = 0; i < actionBarContainer.getChildCount(); ++i) {
                    View ch = actionBarContainer.getChildAt(i);
                    if (ch instanceof HorizontalScrollView) {
                        return (HorizontalScrollView)ch;
                    }
                }
            }
            return null;
        }

        public boolean hasTabScroller() {
            return tabScroller != null;
        }

        public FrameLayout getActionBarContainer() {
            return actionBarContainer;
        }
        
        public HorizontalScrollView getTabScroller() {
            return tabScroller;
        }
    }
}
