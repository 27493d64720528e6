/*
 * Feeds the alerts widget's view pager with one inflated text area per notification, showing at
 * most five. The activity, alerts icon, widget and notification list must be set through the
 * setters before the pager asks for pages. Each live page stays in textAreas from instantiateItem
 * until destroyItem, so enableTouch and disableTouch can add or strip click and touch listeners on
 * every page shown. New pages get listeners only when the widget reports touch as enabled.
 * Touching a page mirrors its pressed state onto the alerts icon, and a click opens the alerts.
 */
package com.pelviza.mobile.android.alerts.widget;

import android.app.Activity;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Notification;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AlertTextPagerAdapter extends PagerAdapter {

	//Viewpager views
	View alertsIcon;

	//Alert notifications
	List<Notification> notifications;

	//Alert widgets
	int viewCount = 0;
	AlertsWidget alertsWidget;
	Activity myActivity;

	/**
	 * Pages currently attached to the pager, in creation order.
	 */
	List<ViewGroup> textAreas = new LinkedList<ViewGroup>();

	public void setActivity(Activity activity) {
		myActivity = activity;
	}

	public void setAlertsIconView(View alertsIconView){
		alertsIcon = alertsIconView;
	}

	public void setAlertsWidget(AlertsWidget alertsWidget_){
		alertsWidget = alertsWidget_;
	}

	public void setNotifications(List<Notification> notifications_){
		notifications = notifications_;
	}

	@Override
	public int getCount() {
		//Show at most 5 alerts at a time.
		return Math.min(notifications.size(), 5);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater layoutInflater = myActivity.getLayoutInflater();

		ViewGroup dstView = (ViewGroup) layoutInflater.inflate(R.layout.alerts_widget_text_area, container, false);
		TextAreaView.populateFromNotification(myActivity, dstView, notifications.get(position));

		container.addView(dstView);
		textAreas.add(dstView);

		if (alertsWidget.isTouchEnabled()) {
			addTouchListeners(dstView);
		}

		return dstView;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
		// replaced notification list is redrawn.
		return POSITION_NONE;
	}

	public void enableTouch() {
		Iterator<ViewGroup> iterator = textAreas.iterator();
		while (iterator.hasNext()) {
			ViewGroup textArea = iterator.next();
			addTouchListeners(textArea);
		}
	}

	public void disableTouch() {
		Iterator<ViewGroup> iterator = textAreas.iterator();
		while (iterator.hasNext()) {
			ViewGroup textArea = iterator.next();
			removeTouchListeners(textArea);
		}
	}

	private void addTouchListeners(ViewGroup textArea) {
		textArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertsWidget.openAlerts(myActivity);
			}
		});

		textArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						alertsIcon.setPressed(true);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						alertsIcon.setPressed(false);
						break;
				}
				// Returning false leaves the event unconsumed, so the click listener still fires.
				return false;
			}
		});
	}

	private void removeTouchListeners(ViewGroup textArea) {
		textArea.setOnClickListener(null);
		textArea.setOnTouchListener(null);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Removing the page here keeps later enable or disable calls away from detached views.
		textAreas.remove(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
