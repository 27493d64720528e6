/*
 * Tracks which notification the alerts widget is showing and mirrors that position onto a row of
 * page bubbles. The constructor restores the index from a saved Bundle, defaulting to 0, and then
 * renders. Replacing the list or setting the page also ends with a render, which passes the list
 * size and index to PageIndicatorView. Only list updates clamp the index; setCurrentPage stores
 * whatever it is given.
 */
package com.pelviza.mobile.android.alerts.widget;

import android.os.Bundle;
import android.view.View;

import com.pelviza.mobile.android.bean.xml.Notification;

import java.util.List;

public class PageIndicator {
    private PageIndicatorView indicatorView;
    private List<Notification> notificationList;

    public static final int MAX_VISIBLE_PAGES = 5;

    /**
     * The constructor always overwrites this before the first render, so -1 is never drawn.
     */
    int currentPage = -1; // index of the current page

    /**
     * The Bundle key resolves to "PageIndicator_currentPage", which must match between save and
     * restore.
     */
    final String CURRENT_PAGE_KEY = PageIndicator.class.getSimpleName() + "_currentPage";

    public PageIndicator(View alertsWidgetLayout, Bundle savedInstanceState, List<Notification> notificationList) {
        this.notificationList = notificationList;
        indicatorView = new PageIndicatorView(alertsWidgetLayout);
        if (savedInstanceState != null) {
            // A Bundle without the key also yields page 0.
            currentPage = savedInstanceState.getInt(CURRENT_PAGE_KEY, 0);
        } else {
            currentPage = 0;
        }
        render();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_PAGE_KEY, currentPage);
    }


    private void render() {
        indicatorView.render(notificationList.size(), currentPage);
    }

    public void updateNotificationList(List<Notification> everyNotification) {
        this.notificationList = everyNotification;
        reconcileCurrentPageAgainstList();
        render();
    }

    private void reconcileCurrentPageAgainstList() {
        // Example: the list shrinks from 4 to 2 items while the page is 3, so the page becomes 1.
        // An empty list leaves the index unchanged.
        if (!notificationList.isEmpty() && (currentPage >= notificationList.size())) {
            currentPage = notificationList.size() - 1;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        render();
    }

}
