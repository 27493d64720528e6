/*
 * Inflates a balloon layout around a caller's view and shows it in a BetterPopupWindow, either
 * dropped below an anchor or placed above it, then lines an arrow up with the anchor's centre.
 * create must run before toggleVisibility, since the show paths use the content, section and
 * arrowWidth it sets. toggleVisibility either dismisses a showing window or builds and shows a new
 * one. The arrow is positioned in a runnable posted to the anchor, once the popup has been laid
 * out.
 */
package com.pelviza.mobile.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelviza.mobile.android.R;

/**
 * Pop up balloon that allows a view to be embedded into a balloon prompting for user input/selection
 *
 */
public class PopupBalloon  {

    private View popupContent;
    private BetterPopupWindow popupWin;
    private Activity activityToMakeDarker;
    private ImageView popupArrow;
    private ImageView popupArrowDown;
    private ViewGroup popupSection;
    private boolean showPopupArrow = true;
    /**
     * Intrinsic width of the arrow drawable for the chosen direction; it is used to centre the
     * arrow and to shift an up popup left.
     */
    private int arrowWidth;
    /**
     * Only popupType IS_UP_POPUP clears this, so any other value gives a drop-down.
     */
    private boolean isDownPopup = true;

    public static final byte IS_UP_POPUP = 1;
    public static final byte IS_DOWN_POPUP = 2;

    public void create(final Context context, View overlayView, ViewGroup.LayoutParams popupLayout, int popupType) {
        popupContent = LayoutInflater.from(context).inflate(R.layout.popup_list, null);

        if (popupType == IS_UP_POPUP) {
            isDownPopup = false;
        }

        popupArrow = (ImageView)popupContent.findViewById(R.id.balloon_arrow);
        popupSection = (ViewGroup)popupContent.findViewById(R.id.balloon_section);
        popupArrowDown = (ImageView)popupContent.findViewById(R.id.balloon_arrow_down);

        if (isDownPopup){
        	popupArrow.setVisibility(View.VISIBLE);
        	popupArrowDown.setVisibility(View.GONE);
            arrowWidth = popupArrow.getDrawable().getIntrinsicWidth();
        } else{
        	popupArrow.setVisibility(View.GONE);
        	popupArrowDown.setVisibility(View.VISIBLE);
            arrowWidth = popupArrowDown.getDrawable().getIntrinsicWidth();
        }
        // A null popupLayout lets addView use the section's default layout params.
        if (popupLayout != null) {
            popupSection.addView(overlayView, popupLayout);
        }else {
            popupSection.addView(overlayView);
        }
    }

    public void darkenBackgroundOf(Activity activity){
        this.activityToMakeDarker = activity;
    }

    public void toggleVisibility(View anchor){
        toggleVisibility(anchor,0,0);
    }

    public void toggleVisibility(View anchor, int Xoff, int Yoff){
        // For up popups Xoff is ignored; only Yoff shifts them.
        if (popupWin!=null && popupWin.isShowing()){
            dismiss();
        }else{
        	if (isDownPopup){
        		showAsDropDown(anchor, Xoff, Yoff);
        	} else {
                showAtLocation(anchor, Yoff);
        	}
        }
    }

    /**
     * Returns false when a window is already showing; it then only re-anchors and updates that
     * window, so callers skip positioning. Otherwise it builds a new window, which is the only
     * place the darkening activity is applied.
     */
    private boolean showPopupPreamble(View anchorView) {
        if (popupWin!=null && popupWin.isShowing()) {
            popupWin.anchor = anchorView;
            popupWin.update();
            return false;
        }else{
            popupWin = new BetterPopupWindow(anchorView);
            popupWin.darkenBackgroundOf(activityToMakeDarker);
            popupWin.setContentView(popupContent);
            return true;
        }
    }

    private void showAtLocation(View anchorView, int Yoffset) {
        if (!showPopupPreamble(anchorView)) {
            return;
        }
        
        int[] loc = new int[2];
        anchorView.getLocationOnScreen(loc);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupContent.setLayoutParams(layoutParams);

        // Measures at the root view's width with unbounded height to learn how tall the popup will
        // be above the anchor.
        popupContent.measure(View.MeasureSpec.makeMeasureSpec(anchorView.getRootView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        
        int popupHeight = popupContent.getMeasuredHeight();
        // Example: anchor top at screen y 600, popup height 250 and Yoffset 0 give y 350, so the
        // popup's bottom meets the anchor's top.
        int y = loc[1] - popupHeight + Yoffset;

        popupSection.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: measured width 300 and both paddings 10 give 1 + 300 - 20 - 20 = 261.
        int popupWidth = 1 + popupSection.getMeasuredWidth() - popupSection.getPaddingRight() * 2 - popupSection.getPaddingLeft() * 2;
        int adjustToRightEdge = popupWidth - arrowWidth;
        // With popupWidth 261 and arrowWidth 21, the popup starts 240 pixels left of the anchor's
        // left edge.
        int x = loc[0] - adjustToRightEdge;

        popupWin.showAtLocation(x, y);

        // INVISIBLE keeps the arrow's space, so showing it later does not change the layout.
        popupArrowDown.setVisibility(View.INVISIBLE);
    	popupArrow.setVisibility(View.GONE);
        showPopUpArrow(popupArrowDown, anchorView, (!isDownPopup && showPopupArrow) );
    }

	/**
	 * Runs after layout because the section's screen position and width are needed; focus is
	 * requested for the content even when the arrow stays hidden.
	 */
	private void showPopUpArrow(final View arrowToShow, final View popupAnchor, final boolean makeVisible){
		Runnable showArrowUs = new Runnable(){
            public void run() {
                if(makeVisible){
                    setArrowPaddingLeft(popupAnchor, arrowToShow);
                }
                popupContent.requestFocus();
            }
		};
		// Position the arrow once the popup has been laid out; delay slightly if it has no width yet
		if(popupSection.getWidth()!=0){
		    popupAnchor.post(showArrowUs);
		}else{
		    popupAnchor.postDelayed(showArrowUs, 50);
		}
	}

    private void showAsDropDown(View anchorView, int Xoffset, int Yoffset) {
        if (!showPopupPreamble(anchorView)) {
            return;
        }

        popupWin.showLikePopDownMenu(Xoffset, Yoffset);
        popupArrow.setVisibility(View.INVISIBLE);
        showPopUpArrow(popupArrow, anchorView, showPopupArrow);
    }

    private void setArrowPaddingLeft(View anchorView, View arrowToShow) {
        int[] loc = new int[2];
        anchorView.getLocationOnScreen(loc);
        
        int anchorMidX = loc[0] + (anchorView.getWidth()/2);
        
        int[] sectionLocation = new int[2];
        popupSection.getLocationOnScreen(sectionLocation);
        // Example: anchor at x 100 and width 80 gives a midpoint of 140; with the section at x 20
        // and arrowWidth 20, the padding is 140 - 20 - 10 = 110.
        int relativeXpad = anchorMidX - sectionLocation[0] - (arrowWidth/2);
        
        int boundsWidth = popupSection.getWidth();
        final int offsetForSheerJoy = 1;
        int rightMargin = popupSection.getPaddingRight();
        int leftMargin = popupSection.getPaddingLeft();
        int maxXpadding = boundsWidth - rightMargin - arrowWidth + offsetForSheerJoy;
        int minXpadding = leftMargin;
        // Keeps the arrow inside the section: with width 300, paddings 10 and arrowWidth 20, the
        // allowed range is 10 to 271, so 110 stays 110 and 400 becomes 271.
        int allowedXpad = Math.min(maxXpadding, Math.max(minXpadding, relativeXpad));
        arrowToShow.setPadding( allowedXpad, 0, 0, 0);
        
        arrowToShow.setVisibility( View.VISIBLE );
    }

    public void dismiss(){
        if (popupWin!=null && popupWin.isShowing()){
            popupWin.dismiss();
        }
    }

    public void neverShowBalloonArrow(boolean negativeChoice) {
        // Passing true leaves the arrow invisible on later shows.
        showPopupArrow = !negativeChoice;
    }
}
