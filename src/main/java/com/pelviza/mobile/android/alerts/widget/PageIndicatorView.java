/*
 * Draws the page bubbles for the alerts widget. The five bubble ImageViews are looked up by fixed
 * ids the first time they are needed and then cached. render sets visibility first and then image
 * levels, so only shown bubbles get their brightness set. The bubble at the current index is
 * bright and the others are dim.
 */
package com.pelviza.mobile.android.alerts.widget;

import android.view.View;
import android.widget.ImageView;

import com.pelviza.mobile.android.R;

public class PageIndicatorView {
    /**
     * Needs exactly MAX_VISIBLE_PAGES entries, because getBubbles indexes it from 0 up to that
     * limit.
     */
    static final int bubbleIds[] = {
            R.id.alerts_widget_page_bubble_1,
            R.id.alerts_widget_page_bubble_2,
            R.id.alerts_widget_page_bubble_3,
            R.id.alerts_widget_page_bubble_4,
            R.id.alerts_widget_page_bubble_5};

    // image levels of the bubble drawable
    private static final int DIM = 0;
    /**
     * These values are passed to setImageLevel, so the bubble drawable must switch its look on
     * levels 0 and 1.
     */
    private static final int BRIGHT = 1;

    private ImageView[] bubbles = null;
    private View alertsWidgetView;

    public PageIndicatorView(View alertsWidgetView) {
        this.alertsWidgetView = alertsWidgetView;

    }

    /**
     * The lookup happens only on the first call. Later calls return the cached array and ignore
     * the layout argument.
     */
    private ImageView[] getBubbles(View alertsWidgetLayout) {
        if (bubbles == null) {
            bubbles = new ImageView[PageIndicator.MAX_VISIBLE_PAGES];
            for (int i = 0; i < PageIndicator.MAX_VISIBLE_PAGES; i++) {
                bubbles[i] = (ImageView) alertsWidgetLayout.findViewById(bubbleIds[i]);
            }
        }
        return bubbles;
    }

    public void render(int numberOfPages, int currentPage) {
        setVisibility(numberOfPages);
        highlightCurrentPage(numberOfPages, currentPage);
    }

    /*
     * Set bubble visibility - bubbles are shown only when there is more than one page
     */
    private void setVisibility(int numberOfPages) {
        for (int i = 0; i < PageIndicator.MAX_VISIBLE_PAGES; i++) {
            // Example: 1 page hides all bubbles; 3 pages show bubbles 0 to 2 and hide 3 and 4; 8
            // pages show all five.
            int vis = (numberOfPages > 1 && i < numberOfPages) ? View.VISIBLE : View.GONE;
            getBubbles(alertsWidgetView)[i].setVisibility(vis);
        }
    }

    /*
     * Highlight the current page - the rest are just dimmed
     */
    private void highlightCurrentPage(int numberOfPages, int currentPage) {
        int imageLevel;
        // Capping at five keeps the array in range. A current page of 5 or more, or below 0,
        // leaves every bubble dim.
        final int imageCount = Math.min(numberOfPages, PageIndicator.MAX_VISIBLE_PAGES);
        for (int i = 0; i < imageCount; i++) {
            imageLevel = (i == currentPage) ? BRIGHT : DIM;
            getBubbles(alertsWidgetView)[i].setImageLevel(imageLevel);
        }
    }
}
