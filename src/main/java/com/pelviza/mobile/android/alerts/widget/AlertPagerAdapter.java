package com.pelviza.mobile.android.alerts.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Notification2;

import java.util.LinkedList;
import java.util.List;

/**
 * Provides the following function for the HomeScreen shows alerts widget:
 * - provides populated text views as pages for the text view pager
 * - ensures that the widget is clickable
 * - ensures that the non-pressed image is shown when appropriate in the header
 */
public class AlertPagerAdapter extends PagerAdapter {

	/**
	 * This must be set first because it is used in inflating the text entry
	 * components and is also used in generating the activity for click
	 * delegation to view details.
	 */
	Activity activity;
	/**
	 * The alerts by which to populate the text views
	 */
	List<Notification2> alerts;
	/**
	 * This is set so the icon can be used when setting the 'pressed' property
	 * true when the widget is pressed.
	 */
	View iconView;
	AlertsWidget widget;
	
	int count = 0;
	
	/**
	 * Keep track of the views that have been inflated for the pager and are
	 * waiting for attachment. That way only those that actually get used will
	 * have click handlers bound.
	 */
	List<ViewGroup> itemViews = new LinkedList<ViewGroup>();
	
	/**
	 * Clicks open the alert center; touches only mirror the pressed state onto the header icon.
	 */
	private void attachClickListeners(ViewGroup alertView) {
		alertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				widget.openAlerts(activity);
			}
		});

		alertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_CANCEL is handled like ACTION_UP so the icon never stays pressed after an
				// aborted gesture.
				switch (event.getAction()) {
				case (MotionEvent.ACTION_DOWN):
					iconView.setPressed(true);
					break;
				case (MotionEvent.ACTION_UP):
				case (MotionEvent.ACTION_CANCEL):
					iconView.setPressed(false);
					break;
				}

				// don't consume the touch, let the click listener also handle
				// it.
				return false;
			}
		});
	}

	private void detachClickListeners(ViewGroup alertView) {
		alertView.setOnClickListener(null);
		alertView.setOnTouchListener(null);
	}
	
	/**
	 * Only views still in itemViews are affected, because destroyItem drops views the pager has
	 * removed.
	 */
	public void unbindItems() {
		for (ViewGroup view : itemViews) {
			detachClickListeners(view);
		}
	}
	
	public void bindItems() {
		for (ViewGroup view : itemViews) {
			attachClickListeners(view);
		}
	}
	

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
		// Keeps itemViews limited to pages still attached to the container.
		itemViews.remove(object);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}


	/**
	 * The iconView is used to cause the icon to show it's pressed state when
	 * the text ares is pressed.
	 * 
	 * @param iconView The icon's view.
	 */
	public void setIconView(View iconView) {
		this.iconView = iconView;
	}

	/**
	 * The widget is required because it is the active component to provide the
	 * interaction capabilities
	 * 
	 * @param widget
	 *            The widget to which the pager is attached.
	 */
	public void setWidget(AlertsWidget widget) {
		this.widget = widget;
	}

	@Override
	public int getCount() {
		// At most MAX_BUBBLES pages are shown: 8 alerts give 5 pages, matching the five bubbles.
		return Math.min(alerts.size(), AlertPageIndicator.MAX_BUBBLES);	
	}

	public void setAlerts(List<Notification2> alerts) {
		this.alerts = alerts;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated against the container without attaching, then added explicitly below.
		ViewGroup view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.alerts_widget_text_area, container, false);
		AlertItemBinder.bind(activity, view, alerts.get(position));
		container.addView(view);
		itemViews.add(view);
		
		// Listeners are bound at creation only while touch is enabled; otherwise enableTouch binds
		// them later.
		if (widget.isTouchEnabled()) {
			attachClickListeners(view);
		}
		
		return view;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every page be recreated on notifyDataSetChanged, so pages always
		// reflect the current sorted list.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the view itself.
		return view == object;
	}
}
