package com.pelviza.mobile.android.alerts.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.alerts.AlertCache2;
import com.pelviza.mobile.android.alerts.AlertCenterLauncher;
import com.pelviza.mobile.android.alerts.AlertCacheListener;
import com.pelviza.mobile.android.alerts.AlertsLoadListener;
import com.pelviza.mobile.android.alerts.AlertUtils;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.Map;

import roboguice.RoboGuice;

/**
 * The Alerts Widget shows alerts in the header of the home page.
 */
public class AlertsWidget implements AlertsLoadListener, AlertCacheListener {

	// keys for manage widget state
	static final String TOUCH_ENABLED_KEY = AlertsWidget.class.getSimpleName() + "_isTouchEnabled";

	/**
	 * Filled by injectMembers in the constructor; null before that.
	 */
	@Inject
	AlertCache2 alertCache;

	AlertTextPager pager;
	AlertPagerAdapter pagerAdapter;
	AlertPageIndicator pageIndicator;
	AlertBadgeView badge;

	boolean visible;
	int visibility = View.GONE;
	boolean headerAttached = false;

	KMActivity activity;

	/**
	 * Used to keep track of modifications to list of alerts and sorted alerts
	 */
	private AlertsWidgetModel model;

	/**
	 * The view for the widget as a whole. Used for insertion into the header
	 */
	View widgetView;

	/**
	 * The view for the Alerts icon displayed on the widget
	 */
	View iconView;

	boolean touchEnabled;
	
	public AlertsWidget(KMActivity homeActivity, Bundle restoredState) {
		// Injection must run first so alertCache is set before anything uses it.
		RoboGuice.getInjector(homeActivity).injectMembers(this);

		activity = homeActivity;
		
		model = new AlertsWidgetModel(activity);

		LayoutInflater inflater = activity.getLayoutInflater();
		widgetView = inflater.inflate(R.layout.alerts_widget, null);
		iconView = widgetView.findViewById(R.id.alerts_widget_icon);

		// the bubbles and badge need access to the widget views.
		initViews(restoredState);
		// setupPager must run after initViews because the pager is handed pageIndicator, which
		// initViews creates.
		setupPager();

		// Touch starts disabled unless a saved state says otherwise.
		if (restoredState == null) {
			this.touchEnabled = false;
		} else {
			this.touchEnabled = restoredState.getBoolean(TOUCH_ENABLED_KEY, false);
		}

		// initially the widget is invisible
		visibility = View.GONE;
	}

	/**
	 * Register the click listener so that the user can view details on the
	 * alerts.
	 */
	private void bindIconClick() {
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlerts(activity);
			}
		});
	}

	private void attachHeader() {
		LinearLayout header = (LinearLayout) activity.findViewById(R.id.home_header_layout);
		// The header is assumed to exist here; hide() is the path that tolerates a missing header.
		header.addView(widgetView);
		headerAttached = true;
	}

	/**
	 * @param restoredState The state to restore in the views defined in the alerts widget
	 */
	private void initViews(Bundle restoredState) {
		pageIndicator = new AlertPageIndicator(widgetView, restoredState, model.getSortedAlerts());
		badge = new AlertBadgeView(widgetView);
		badge.setCount(model.getSortedAlerts());
	}

	/**
	 * Ensure that the pager is ready to show text as long as alerts exist
	 */
	private void setupPager() {
		pagerAdapter = new AlertPagerAdapter();
		pagerAdapter.setActivity(activity);
		pagerAdapter.setAlerts(model.getSortedAlerts());
		pagerAdapter.setWidget(this);
		pagerAdapter.setIconView(widgetView.findViewById(R.id.alerts_widget_icon));

		pager = (AlertTextPager) widgetView.findViewById(R.id.alerts_widget_text_view_pager);
		pager.setAlertsWidget(this);
		pager.setPageInticator(pageIndicator);
		pager.setAdapter(pagerAdapter);
		pager.setPageTransformer(true, new AlertPageTransformer());
	}

	/**
	 * Update the pager, page indicator and badge from the current model
	 */
	private void refresh() {			
		// Order matters. Pages are rebuilt first, then the indicator clamps its page to the new
		// count, and only then does the pager move to that clamped page.
		pagerAdapter.notifyDataSetChanged();
		pageIndicator.setAlerts(model.getSortedAlerts());
		pager.setCurrentItem(pageIndicator.getCurrentPage(), true);
		badge.setCount(model.getSortedAlerts());
	}
	
	/**
	 * Remove the click listener so that the icon looks for all the world like a
	 * dead thing.
	 */
	private void unbindIconClick() {
		iconView.setOnClickListener(null);
		iconView.setClickable(false);
	}
	
	@Override
	public void onAlertsLoaded(Map<String, Notification2> alertsById) {
		// The model keeps the passed map itself, so later addAlert and removeAlert edit that same
		// map.
		model.setAlerts(alertsById);
		refresh();
		if (alertsById.isEmpty()) {
			hideWidget();
		} else {
			showWidget();
		}
	}

	public void hide() {
		LinearLayout header = (LinearLayout) activity.findViewById(R.id.home_header_layout);
		// Marked detached even when the header is not found.
		headerAttached = false;
		if (header != null) {
			header.removeView(widgetView);
			visibility = View.GONE;
			widgetView.invalidate();
			widgetView.clearAnimation();
		}
	}

	/**
	 * Disable all user interaction with the widget. This would normally be done
	 * while a module is in foreground.
	 */
	public void disableTouch() {
		// While touchEnabled is false, newly instantiated pages also get no listeners.
		pagerAdapter.unbindItems();
		unbindIconClick();
		this.touchEnabled = false;
	}
	
	@Override
	public void onAlertRemoved(Notification2 alert) {
		if (pager.isScrolling()) {
			AlertUpdateQueue.enqueue(AlertUpdateQueue.UpdateType.DELETE, alert);
		} else {
			removeAlert(alert);
		}
	}

	/**
	 * Enable all user interaction with the widget.
	 */	
	public void enableTouch() {
		pagerAdapter.bindItems();
		bindIconClick();
		this.touchEnabled = true;
	}

	/**
	 * Clear the alert cache so that a subsequent loadAlerts may again return the same alerts.
	 */
	public void clearAlerts() {
		// Clearing first lets loadAlerts report alerts the cache had already delivered.
		alertCache.clear();
		loadAlerts();
	}

	public void hideWidget() {
		// visibility tracks the animated state, so a second call does not collapse again. Nothing
		// happens until the widget has been attached.
		if (headerAttached && visibility != View.GONE) {
			AlertUtils.collapseView(widgetView, 400);
			visibility = View.GONE;
		}
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public void openAlerts(Activity activity) {
		// Busy state is set on the home activity even when a different activity is passed in to
		// launch from.
		this.activity.setBusyState(true);
		new AlertCenterLauncher(activity, 0).requestAlerts();
	}

	public void saveState(Bundle outgoingBundle) {
		outgoingBundle.putBoolean(TOUCH_ENABLED_KEY, touchEnabled);
		pageIndicator.saveState(outgoingBundle);
	}

	/**
	 * @param alert The alert to add
	 */
	void addAlert(Notification2 alert) {
		// put replaces an alert with the same uuid, so updates don't duplicate entries.
		model.getAlertsById().put(alert.uuid, alert);
		onAlertsLoaded(model.getAlertsById());
		// Pulses only when other alerts were already shown; vibration happens on every add.
		if (model.getAlertsById().size() > 1) {
			AlertUtils.pulseView(widgetView);
		}
		AlertUtils.vibrate(widgetView.getContext());
	}

	/**
	 * @param alert The alert to remove
	 */
	void removeAlert(Notification2 alert) {
		// Unknown uuids are ignored, with no refresh, pulse or vibration.
		if(model.getAlertsById().remove(alert.uuid) != null) {
			onAlertsLoaded(model.getAlertsById());
			// Pulses only while alerts remain; when the last one goes, the widget collapses
			// instead.
			if (model.getAlertsById().size() > 0) {
				AlertUtils.pulseView(widgetView);
			}
			AlertUtils.vibrate(widgetView.getContext());
		}
	}

	public void loadAlerts() {
		alertCache.loadAlerts(this);
	}

	public void showWidget() {

		boolean offlineEnabled = AppPreferences.isOfflineEnabled(activity);
		// With offline mode on, the view is hidden and is never attached or expanded.
		if (offlineEnabled) {
			widgetView.setVisibility(View.GONE);
		} else {
			if (!headerAttached) {
				// Attached in a hidden state; the expand step below is what reveals it.
				widgetView.setVisibility(View.VISIBLE);
				attachHeader();
				widgetView.setVisibility(View.GONE);
			}

			if (visibility != View.VISIBLE) {
				float to = widgetView.getContext().getResources().getDimension(R.dimen.home_alerts_widget_height);
				AlertUtils.expandView(widgetView, to, 400);
				visibility = View.VISIBLE;
			}
		}
	}

	public void startPolling() {
		// Polling here only means listening to the cache; stopPolling removes the listener.
		alertCache.addListener(this);
	}

	public void stopPolling() {
		alertCache.removeListener(this);
	}

	@Override
	public void onAlertAdded(Notification2 alert) {
		// During a swipe the change is queued, and AlertUpdateQueue.flush applies it once the
		// pager is idle.
		if (pager.isScrolling()) {
			AlertUpdateQueue.enqueue(AlertUpdateQueue.UpdateType.ADD, alert);
		} else {
			addAlert(alert);
		}
	}
}
