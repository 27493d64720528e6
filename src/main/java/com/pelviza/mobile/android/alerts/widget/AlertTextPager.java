package com.pelviza.mobile.android.alerts.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Slide show text area for the alerts widget
 */
public class AlertTextPager extends ViewPager {

	private boolean scrolling = false;
	AlertPageIndicator indicator;

	AlertsWidget alertsWidget;

	Context context;

	/**
	 * Instantiates the pager from code.
	 * 
	 * @param context	The context from which this was instantiated
	 */
	public AlertTextPager(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// Any state other than idle, including settling, counts as scrolling.
				scrolling = (state != SCROLL_STATE_IDLE);

				// Updates queued while scrolling are applied once the pager comes to rest, so the
				// page set never changes mid-animation.
				if (!scrolling) {
					// when scrolling completes, handle any waiting updates.
					AlertUpdateQueue.flush(alertsWidget);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

		});
	}

	public boolean isScrolling() {
		return scrolling;
	}

	/**
	 * Override this to set the page indicator at the halfway point of each
	 * transition.
	 */
	@Override
	protected void onPageScrolled(int pageLeft, float offset, int offsetAbsolute) {
		// The indicator switches once past the midpoint: pageLeft 2 with offset 0.6 shows page 3,
		// and with offset 0.4 it stays on 2.
		int newPage = pageLeft;
		if (offset >= 0.5) {
			newPage = pageLeft + 1;
		}
		// This runs on every scroll step, so the indicator is only touched when the page actually
		// changes.
		if (indicator != null && newPage != indicator.getCurrentPage()) {
			this.indicator.setCurrentPage(newPage);
		}
		super.onPageScrolled(pageLeft, offset, offsetAbsolute);
	}

	public void setAlertsWidget(AlertsWidget alertsWidget) {
		this.alertsWidget = alertsWidget;
	}

	public void setPageInticator(AlertPageIndicator indicator) {
		this.indicator = indicator;
	}

	/**
	 * Needed to instantiate from XML
	 * 
	 * @param context
	 *            The context from which this was instantiated
	 */
	public AlertTextPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
}
