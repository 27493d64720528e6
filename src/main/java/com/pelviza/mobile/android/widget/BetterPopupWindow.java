package com.pelviza.mobile.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.pelviza.mobile.android.KronosMobile;

/**
 * Wraps a PopupWindow tied to an anchor view. It can optionally dim the activity, and the action
 * bar tabs, while it is showing.
 */
public class BetterPopupWindow {
	protected View anchor;
	private final PopupWindow window;
	private View root;
	private Drawable background = null;
	private final WindowManager windowManager;
	private View darkenView, darkenTabView;
	private AlphaAnimation darkenAnim, reverseDarkenAnim;

	public BetterPopupWindow(View anchor) {
		this.anchor = anchor;
		this.window = new PopupWindow(this.anchor.getContext());

		// when a touch even happens outside of the window
		// make the window go away
		this.window.setTouchInterceptor(new OnTouchListener() {
			// Outside touches are consumed and dismiss the popup. All other touches pass through
			// to the content.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					BetterPopupWindow.this.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});

		windowManager = (WindowManager) this.anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		// This runs inside the base constructor, so subclass field initializers have not run yet
		// when onCreate() executes.
		onCreate();
	}

	/**
	 * Anything you want to have happen when created. Probably should create a
	 * view and setup the event listeners on child views.
	 */
	protected void onCreate() {
	}

	/**
	 * In case there is stuff to do right before displaying.
	 */
	protected void onShow() {
	}

	private void preShow() {
		// A content view is required before any show call. Every show method goes through here.
		if (this.root == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		onShow();

		// A non-null background drawable is always set, even when none was supplied.
		if (this.background == null) {
			this.window.setBackgroundDrawable(new BitmapDrawable(KronosMobile.getInstance().getResources(), (Bitmap)null));
		} else {
			this.window.setBackgroundDrawable(this.background);
		}
		this.window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.window.setTouchable(true);
		this.window.setFocusable(true);
		this.window.setOutsideTouchable(true);

		this.window.setContentView(this.root);

		// Dim views exist only after darkenBackgroundOf(). They are created GONE and only become
		// visible here.
		if (darkenView != null) {
			darkenView.setVisibility(View.VISIBLE);
			darkenView.startAnimation(darkenAnim);
		}
		if (darkenTabView != null) {
			darkenTabView.setVisibility(View.VISIBLE);
			darkenTabView.startAnimation(darkenAnim);
		}
	}

	/**
	 * Set the background drawable.
	 * @param background Background drawable.
	 */
	public void setBackgroundDrawable(Drawable background) {
		this.background = background;
	}

	/**
	 * Sets the content view. Probably should be called from
	 * {@link #onCreate}
	 * @param root The view the popup will display
	 */
	public void setContentView(View root) {
		this.root = root;
		this.window.setContentView(root);
	}

	/**
	 * Sets the content view. Probably should be called from
	 * {@link #onCreate}
	 * @param layoutResID Resource id of the content view
	 */
	public void setContentView(int layoutResID) {
		LayoutInflater inflator = (LayoutInflater) this.anchor.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflator.inflate(layoutResID, null));
	}

	/**
	 * If you want to do something when this popup is dismissed.
	 * 
	 * @param listener
	 *            What to call when dismissed.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		this.window.setOnDismissListener(listener);
	}

	/**
	 * Displays like a popdown menu below the anchor view.
	 */
	public void showLikePopDownMenu() {
		this.showLikePopDownMenu(0, 0);
	}
	
	/**
	 * Displays like a popdown menu below the anchor view.
	 * 
	 * @param x xOffset
	 * @param y yOffset
	 */
	public void showLikePopDownMenu(int x, int y) {
		preShow();
		this.window.showAsDropDown(this.anchor, x, y);
	}
	
	
	public void showLikeDropDownMenu() { 
		this.preShow();
		this.window.showAsDropDown(this.anchor);
	}
	
	
	/**
	 * Displays like a quick action from the anchor view.
	 */
	public void showLikeQuickAction() {
		this.showLikeQuickAction(0, 0);
	}

	/**
	 * Displays like a quick action from the anchor view, but has the ability to
	 * nudge the position. Use negative numbers to move left and up, positive to
	 * move right and down.
	 * 
	 * @param deltaX
	 *            Offset to move the arrow left or right. negative moves left,
	 *            positive moves rights
	 * @param deltaY
	 *            Offset to move the arrow up or down. negative moves up,
	 *            positive moves down
	 */
	public void showLikeQuickAction(int deltaX, int deltaY) {
		this.preShow(); 

		final int[] anchorLocation = new int[2];
		this.anchor.getLocationOnScreen(anchorLocation);
		
		// Anchor bounds in screen coordinates, for example location (40, 300) and size 200x60 give
		// the rect (40, 300, 240, 360).
		final Rect anchorRect = new Rect(anchorLocation[0], anchorLocation[1],
				anchorLocation[0] + this.anchor.getWidth(), anchorLocation[1]
						+ this.anchor.getHeight());

		this.root.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		this.root.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		int rootWidth = this.root.getMeasuredWidth();
		int rootHeight = this.root.getMeasuredHeight();
		
		Point screenSize = new Point();
		windowManager.getDefaultDisplay().getSize(screenSize);	
		
		// center the popup window horizontally on the screen
		int xPos = ((screenSize.x - rootWidth) / 2) + deltaX;		
		
		// place the popup window above the anchor
		int yPos = anchorRect.top - rootHeight + deltaY;		
		
		// if there is not enough room at the top, then move it down below the anchor
		final boolean onTop = rootHeight > anchorRect.top;
		if (onTop) {
			yPos = anchorRect.bottom + deltaY;			
		}

		this.window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Causes the popup window to dismisses. 
	 */
	public void dismiss() {
		this.window.dismiss();
	}
	
	/**
	 * Get the current status of the popup
	 * @return true is the popup is showing; false otherwise
	 */
	public boolean isShowing() {
		return this.window.isShowing();
	}

	public void update() {
		this.window.update();
	}

	/**
	 * Only acts while no dim view exists, so repeated calls before the fade-out ends do nothing.
	 * The dismiss listener set here replaces any listener given to setOnDismissListener().
	 */
	public void darkenBackgroundOf(Activity activity) {
		if ((activity != null) && (darkenView == null)) {
			darkenAnim = new AlphaAnimation(0.0f, 1.0f);
			darkenAnim.setDuration(700);

			reverseDarkenAnim = new AlphaAnimation(1.0f, 0.0f);
			reverseDarkenAnim.setDuration(200);
			// When the fade-out ends, the dim views are removed and the fields cleared. This lets
			// a later call build fresh ones.
			reverseDarkenAnim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if (darkenView != null) {
						((ViewGroup)(darkenView.getParent())).removeView(darkenView);
						darkenView = null;
					}
					if (darkenTabView != null) {
						((ViewGroup)(darkenTabView.getParent())).removeView(darkenTabView);
						darkenTabView = null;
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationStart(Animation animation) {}
			});

			darkenView = createNewDarkenView(activity);
			// Tapping the dimmed area closes the popup, which triggers the fade-out through the
			// dismiss listener.
			darkenView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
			// Added over the whole content area at full size.
			activity.addContentView(darkenView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			// Also darken the action bar tabs, if any are being used.
			ActionBarAnalyzer actionBarAnalyzer = new ActionBarAnalyzer(activity);
			if (actionBarAnalyzer.areTabsBeingUsed()) {
				darkenTabView = createNewDarkenTabView(activity, actionBarAnalyzer);
				actionBarAnalyzer.getActionBarContainer().addView(darkenTabView);
			}

			window.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					if (darkenView != null) {
						darkenView.startAnimation(reverseDarkenAnim);
						darkenView.setVisibility(View.GONE);
					}
					if (darkenTabView != null) {
						darkenTabView.startAnimation(reverseDarkenAnim);
						darkenTabView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	private View createNewDarkenView(Activity activity) {
		View darkenView = new View(activity);
		// The colour is black with alpha 0x80, about half opacity.
		darkenView.setBackgroundColor(0x80000000);
		darkenView.setVisibility(View.GONE);
		darkenView.setFocusable(false);
		return darkenView;
	}
	
	private View createNewDarkenTabView(Activity activity, ActionBarAnalyzer actionBarAnalyzer) {
		View darkenTabView = createNewDarkenView(activity);
		LayoutParams layoutParams = null;
		int tabHeight = actionBarAnalyzer.getTabContainer().getHeight();
		int tabWidth = actionBarAnalyzer.getTabContainer().getWidth();
		// Sized to the current tab strip and pinned to the bottom of the action bar container. A
		// strip that has not been laid out yet gives a 0x0 view.
		layoutParams = new FrameLayout.LayoutParams(tabWidth, tabHeight, Gravity.BOTTOM);
		darkenTabView.setLayoutParams(layoutParams);
		return darkenTabView;
	}

	public void showAtLocation(int x, int y) {
		this.preShow();
		this.window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * Finds the framework's action bar container and its tab strip through the decor view. Either
	 * may be null when the activity has no such views.
	 */
	private class ActionBarAnalyzer {

		private Activity activity;
		private FrameLayout actionBarContainer;
		private HorizontalScrollView tabContainer;
		
		public ActionBarAnalyzer(Activity activity) {
			this.activity = activity;
			actionBarContainer = _getActionBarContainer();
			tabContainer = _getTabContainer();
		}
		
		// Return the FrameLayout which houses the action bar.
		public FrameLayout getActionBarContainer() {
			return actionBarContainer;
		}
		
		public boolean areTabsBeingUsed() {
			return tabContainer != null;
		}
		
		// Get the tab container inside the actionbar container.
		public HorizontalScrollView getTabContainer() {
			return tabContainer;
		}
		
		private FrameLayout _getActionBarContainer() {
			// Looks up a platform id by name. If the id or view is absent, the instanceof test
			// fails and null is returned.
			int actionBarContainerId = activity.getResources().getIdentifier("action_bar_container", "id", "android");
			FrameLayout actionBarContainer = null;
			View decorView = activity.getWindow().getDecorView();
			View view = decorView.findViewById(actionBarContainerId);
			if (view instanceof FrameLayout) {
				actionBarContainer = (FrameLayout)view;
			}
			return actionBarContainer;
		}
		
		private HorizontalScrollView _getTabContainer() {
			HorizontalScrollView tabContainer = null;
			if (actionBarContainer != null) {
				// The first HorizontalScrollView child is taken as the tab strip.
				for (int ix = 0; ix < actionBarContainer.getChildCount(); ix++) {
					View view = actionBarContainer.getChildAt(ix);
					if (view instanceof HorizontalScrollView) {
						tabContainer = (HorizontalScrollView)view;
						break;
					}
				}
			}
			return tabContainer;
		}
		
	}
}
