package com.pelviza.mobile.android.alerts.widget;

import android.view.View;
import android.widget.ImageView;

import com.pelviza.mobile.android.R;

/**
 * Shows the page bubbles of the alerts widget. Scoped to the view that
 * hosts the bubbles.
 */
public class PageBubbles {

	/**
	 * Having five slots in which to place a non-selected image.
	 */
	static final int[] bubbleIds = { R.id.alerts_widget_page_bubble_1,
			R.id.alerts_widget_page_bubble_2,
			R.id.alerts_widget_page_bubble_3,
			R.id.alerts_widget_page_bubble_4,
			R.id.alerts_widget_page_bubble_5
	};

	/**
	 * Varying the image level of a bubble image will result in it's selection
	 * state getting updated.
	 */
	private static final int STATE_INACTIVE = 0;

	/**
	 * @see PageBubbles#STATE_INACTIVE
	 */
	private static final int STATE_ACTIVE = 1;

	/**
	 * The bubble images will be updated implicitly during first access.
	 * Subsequent updates will use the loaded views.
	 */
	private ImageView[] bubbleViews = null;

	/**
	 * The bubbles are contained within the specified container.
	 */
	private View container;

	
	public PageBubbles(View container) {
		this.container = container;
	}

	/**
	 * @param container
	 *            The view containing the bubble images
	 * @return the bubble image views
	 */
	private ImageView[] getBubbleViews(View container) {
		// Views are looked up once and cached, and the container must hold all five bubble ids.
		if (bubbleViews == null) {
			bubbleViews = new ImageView[AlertPageIndicator.MAX_BUBBLES];
			for (int x = 0; x < AlertPageIndicator.MAX_BUBBLES; ++x) {
				bubbleViews[x] = (ImageView) container.findViewById(bubbleIds[x]);
			}
		}
		return bubbleViews;
	}

	private void updateSelection(int bubbleCount, int activeBubble) {
		// Only the first min(count, 5) bubbles are touched, so an activeBubble of 5 or more
		// selects none.
		int max = Math.min(bubbleCount, AlertPageIndicator.MAX_BUBBLES);

		for (int x = 0; x < max; ++x) {
			// The bubble at activeBubble gets level 1, and all others get level 0.
			int state = (x == activeBubble) ? STATE_ACTIVE : STATE_INACTIVE;
			getBubbleViews(container)[x].setImageLevel(state);
		}
	}

	private void updateVisibility(int bubbleCount) {
		for (int x = 0; x < AlertPageIndicator.MAX_BUBBLES; ++x) {
			// With one alert or none, all bubbles are hidden. With 3 alerts, bubbles 0 to 2 show
			// and 3 to 4 are hidden.
			int state = ((bubbleCount <= 1) || (x >= bubbleCount)) ? View.GONE : View.VISIBLE;
			getBubbleViews(container)[x].setVisibility(state);
		}		
	}
	
	public void update(int bubbleCount, int activeBubble) {
		// Visibility is set for all five slots before the levels of the visible ones.
		updateVisibility(bubbleCount);
		updateSelection(bubbleCount, activeBubble);
	}
}
