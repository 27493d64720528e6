package com.pelviza.mobile.android.serviceproviders.google.maps.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.serviceproviders.google.maps.clusters.PunchClusterItem;

import java.util.Comparator;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Bits and pieces we want punches to use to work with google maps, all in
 * one place.
 * 
 */
public class PunchMapUtils {
  
	/**
	 * Fits the camera to the bounds. If animateCamera throws IllegalStateException, it retries
	 * with padding 100, then 50, then 0. Only an exception from the last attempt reaches the
	 * caller.
	 */
	public static void doCameraAnimation(View mapView, GoogleMap map, LatLngBounds bounds, Activity ctx) {
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
		
		try {
			map.animateCamera(cu);
		} catch (IllegalStateException e) {
			// if we moved with a padding of 100, then reduce the camera padding to 50
			cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
			try {
				map.animateCamera(cu);
			} catch (IllegalStateException e1) {
				// we've tried with padding of 100 and 50, so go with no padding at all.
				cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
				map.animateCamera(cu);
			}
		}
	}
	
	/**
	 * The listener removes itself before animating, so the animation runs once after the next
	 * layout pass and not on later layouts. This lets the map view have its size before
	 * newLatLngBounds is used.
	 */
	public static ViewTreeObserver.OnGlobalLayoutListener  getCameraAnimation(final View mapView, final GoogleMap map, final LatLngBounds bounds, final Activity ctx) {
		return new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// remove the listener
				removeGlobalOnLayoutListener(mapView.getViewTreeObserver(), this);

				// do the animation now that the layout is complete
				doCameraAnimation(mapView,  map,  bounds, ctx);
			}
		};
	}
	
	private static void removeGlobalOnLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
		observer.removeOnGlobalLayoutListener(listener);
	}
	
	/**
	 * Both the button handler and the cancel handler do nothing beyond the dialog closing.
	 */
	public static void showMapNotAvailableDialog(Activity ctx) {
		new AlertDialog.Builder(ctx)
			.setMessage(R.string.maps_not_functional)
			.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			})
			.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						return;
					}
				}			
			)
			.show();	
	}

	/**
	 * Simple comparator that compares PunchClusterItems based on time.
	 * Pulls date first, then time, so older items sort first.
	 */
	public static class TimeBasedPunchComparator implements Comparator<PunchClusterItem> {
		@Override
		public int compare(PunchClusterItem lpm, PunchClusterItem rpm) {
			LocalDate ldp = lpm.getPunchDate();
			LocalDate rdp = rpm.getPunchDate();
			LocalTime ltp = lpm.getPunchTime();
			LocalTime rtp = rpm.getPunchTime();
			
			// The date decides first. Times are compared only on equal dates and only when both
			// are non-null; otherwise the items count as equal. Collections.sort is stable, so
			// equal items keep their cluster order.
			int ret = ldp.compareTo(rdp);
			if (ret == 0) {
				if ((ltp != null) && (rtp != null)) {
					ret = ltp.compareTo(rtp);
				}
			}
			
			return ret;
		}
	}

}
