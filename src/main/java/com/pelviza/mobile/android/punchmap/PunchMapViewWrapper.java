package com.pelviza.mobile.android.punchmap;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Routes touches on a shown info window to the live infoView. The map does not forward them
 * itself, and refreshInfoWindow re-shows the window so changes in the view appear.
 */
public class PunchMapViewWrapper extends RelativeLayout {

    private GoogleMap map;
    private Marker marker;
    private View infoView;

    // vertical offset between the custom info view and the marker's anchor point
    private int infoWindowOffset = -1;
    private boolean forcedRefresh = false;
    public interface ScrollYProvider {
        public int getScrollY(View v);
    }

    enum GestureType {
        GESTURE_UNDETERMINED,
        SCROLLING_CUSTOM_VIEW,
        MAP_MOVEMENT
    }
    private ScrollTracker scrollTracker = new ScrollTracker();

    /**
     * Classifies the current gesture as a scroll inside the info view or a map pan. Once either
     * flag is set it stays set until resetGesture.
     */
    private class ScrollTracker {
        private int lastScrollY = 0;
        private boolean scrollChanged = false;
        private boolean mapMoved = false;
        private Point anchorPoint; // determines the point to where the marker is "anchored". The info view sits  above this point
        private ScrollYProvider scrollProvider;

        /**
         * Does nothing without a scroll provider. It stores the new Y so only a further change is
         * reported again, while scrollChanged stays true.
         */
        boolean checkScrollChanged() {
            if (scrollProvider != null) {
                int newScrollY = scrollProvider.getScrollY(infoView);
                if (lastScrollY != newScrollY) {
                    lastScrollY = newScrollY;
                    scrollChanged = true;
                    return true;
                }
            }
            return false;
        }

        /**
         * Only works when the info window was shown at touch down. A different screen point for
         * the marker means the map moved.
         */
        boolean checkMapMoved() {

            if (anchorPoint != null) {
                Point currentPoint = map.getProjection().toScreenLocation(marker.getPosition());
                if (!anchorPoint.equals(currentPoint.x, currentPoint.y)) {
                    mapMoved = true;
                    return true;
                }
            }
            return false;
        }

        int getCurrentScrollY() {
            if (scrollProvider != null && infoView != null) {
                return scrollProvider.getScrollY(infoView);
            }
            return 0;
        }

        GestureType getGestureType() {
            if (scrollChanged) {
                return GestureType.SCROLLING_CUSTOM_VIEW;
            } else if (mapMoved) {
                return GestureType.MAP_MOVEMENT;
            }
            return GestureType.GESTURE_UNDETERMINED;
        }

        /**
         * Called on ACTION_DOWN, so the baseline scroll and marker position are taken before any
         * movement.
         */
        public void recordTouchStart() {
            lastScrollY = getCurrentScrollY();
            scrollChanged = false;
            mapMoved = false;
            if (marker!=null && marker.isInfoWindowShown()) {
                anchorPoint = map.getProjection().toScreenLocation(marker.getPosition());
            } else {
                // if infoWindow is not shown, we just track the scrollProviders Y position
                anchorPoint = null;
            }
        }

        public void resetGesture() {
            lastScrollY = 0;
            scrollChanged = false;
            mapMoved = false;
            anchorPoint = null;
        }

        public void setScrollProvider(ScrollYProvider scrollProvider) {
            this.scrollProvider = scrollProvider;
        }
    }


    public PunchMapViewWrapper(Context context) {
        super(context);
    }

    public PunchMapViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PunchMapViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Moves the event from wrapper coordinates into infoView coordinates, anchored at the view's
     * bottom centre. Example: marker at (300, 500), view 200x100, offset -10: a tap at (300, 450)
     * becomes (100, 40).
     */
    private boolean forwardTouchToInfoView(MotionEvent ev) {
        MotionEvent myEvent = MotionEvent.obtain(ev);
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        myEvent.offsetLocation(-p.x + (infoView.getWidth() /2),
                -p.y + infoView.getHeight() + (infoWindowOffset)); // the infoWindows anchor is by default the bottom center of the "inner" custom view,
                                                                  // but we do not have direct access to the result view
        boolean result = infoView.dispatchTouchEvent(myEvent);
        myEvent.recycle();
        return result;
    }


    /**
     * The flag is set before showInfoWindow, so it is already true while the window re-renders.
     * Nothing here clears it.
     */
    private void refreshInfoWindow() {
        this.setForcedRefresh(true);
        marker.showInfoWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A new gesture starts, and its baseline must be recorded before the event is routed.
        if ((ev.getAction() & ev.getActionMasked()) == MotionEvent.ACTION_DOWN) {
            scrollTracker.recordTouchStart();
        }
        // Interception happens only while the window is shown and the map, marker and view are all
        // set. Otherwise the map gets the event unchanged.
        if (marker!=null && marker.isInfoWindowShown() && map!=null && infoView!=null) {
            boolean result = false;
            // For all events, we need to let the info view have a first shot, if we are fairly sure whats going on we
            // won't send the event further
            GestureType mytype = scrollTracker.getGestureType();

            if (mytype == GestureType.GESTURE_UNDETERMINED) {
                // type not yet determined, event has to be forwarded to the map and the info view
                // if the info view detects a scroll, this will flow to our scrollProvider and we will
                // set the scroll
                result = forwardTouchToInfoView(ev);
                // A handled event that also changed the view's scroll makes this a scroll gesture.
                // Otherwise the map gets the event and may mark a map movement.
                if (result && scrollTracker.checkScrollChanged()) {
                    // We trigger an infoWindow refresh, so if the button in the inner custom view was pressed,
                    // it is redrawn
                    refreshInfoWindow();
                } else {
                    // We dispatch the event to the mapView so we can track "mapMoved"
                    result = super.dispatchTouchEvent(ev);
                    scrollTracker.checkMapMoved();
                }
            } else if (mytype == GestureType.MAP_MOVEMENT) {
                // we already know that this was a map movement, we dispatch the rest of the events to
                // the super so the map notices them
                result = super.dispatchTouchEvent(ev);
            } else if (mytype == GestureType.SCROLLING_CUSTOM_VIEW) {
                // we already know that this was a scroll.
                // This one goes to the info window and we still have to enforce redraws of the inner
                // custom view if the user presseed a button or a similar element
                result = forwardTouchToInfoView(ev);
                // Every scroll event re-shows the window so pressed states in the inner view are
                // redrawn.
                refreshInfoWindow();

            }
            // The reset on ACTION_UP only runs inside this branch. setInfoWindow also resets the
            // tracker.
            if ((ev.getAction() & ev.getActionMasked()) == MotionEvent.ACTION_UP) {
                // we reset for the next round
                scrollTracker.resetGesture();
            }
            return result;
        } else {
            return super.dispatchTouchEvent(ev);
        }


    }

    public void setMap(GoogleMap newMap) {
        this.map = newMap;
    }

    public void setInfoWindow(Marker marker, View infoView,
                              int infoWindowOffset) {
        this.marker = marker;
        this.infoView = infoView;
        this.infoWindowOffset = infoWindowOffset;
        // A new marker or view invalidates any gesture in progress.
        scrollTracker.resetGesture();

    }

    public boolean isForcedRefresh() {
        return forcedRefresh;
    }

    public void setCustomViewInfoProvider(ScrollYProvider scrollProvider) {
        this.scrollTracker.setScrollProvider(scrollProvider);
    }

    public void setForcedRefresh(boolean forcedRefresh) {
        this.forcedRefresh = forcedRefresh;
    }
}
