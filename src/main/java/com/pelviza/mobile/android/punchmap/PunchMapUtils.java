package com.pelviza.mobile.android.punchmap;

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
import com.pelviza.mobile.android.punchmap.clusters.PunchClusterItem;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import java.util.Comparator;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Common utilities used by the MVP (Map View
 * Punches) feature
 */
public class PunchMapUtils
{
    /**
     * Builds a layout listener that removes itself and then performs the zoom + center
     * on the given bounds.
     *
     * @param mapView  The map view
     * @param map      The map
     * @param bounds   A bounds object that surrounds all punches.
     * @param activity activity
     */
    public static ViewTreeObserver.OnGlobalLayoutListener getCameraAnimation(final View mapView, final GoogleMap map, final LatLngBounds bounds, final Activity activity)
    {
        // Meant to be added to the map view's ViewTreeObserver so the bounds update runs only
        // after the view has been laid out and has a size.
        ViewTreeObserver.OnGlobalLayoutListener handler = new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                // Removes itself before animating so the camera moves only once; without this,
                // every later layout pass would move it again.
                removeGlobalOnLayoutListener(mapView.getViewTreeObserver(), this);
                doCameraAnimation(mapView, map, bounds, activity);
            }
        };

        return handler;
    }

    /**
     * Animates the camera to the bounds, retrying with smaller paddings if the
     * map rejects the update.
     */
    public static void doCameraAnimation(View mapView, GoogleMap map, LatLngBounds bounds, Activity activity)
    {
        // Three attempts with shrinking padding: 100 px, then 50 px, then 0 px on each side of the
        // punch bounds.
        CameraUpdate cu = null;

        //padding in pixels for the first attempt
        final int getAllPunches = 100;
        //padding in pixels for the second attempt
        final int getPunchesAgain = 50;
        //last attempt: no padding
        final int doNothing = 0;

        cu = CameraUpdateFactory.newLatLngBounds(bounds, getAllPunches);

        try
        {
            //first try--show all punches
            map.animateCamera(cu);
        }
        catch (IllegalStateException e)
        {
            cu = CameraUpdateFactory.newLatLngBounds(bounds, getPunchesAgain);
            try
            {
                //try again with a smaller padding
                map.animateCamera(cu);
            }
            catch (IllegalStateException e1)
            {
                //try to at least get bounds to show up
                cu = CameraUpdateFactory.newLatLngBounds(bounds, doNothing);
                // This last attempt is not wrapped, so an IllegalStateException here reaches the
                // caller.
                map.animateCamera(cu);
            }
        }
    }

    private static void removeGlobalOnLayoutListener(ViewTreeObserver vto, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        vto.removeOnGlobalLayoutListener(listener);
    }

    /**
     * Both the button and cancelling only close the dialog; nothing else happens.
     */
    public static void showMapNotAvailableDialog(Activity activity)
    {
        new AlertDialog.Builder(activity)
            .setMessage(R.string.maps_not_functional)
            .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which)
                {

                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(android.content.DialogInterface dialog)
                {

                }
            })
            .show();
    }

    /***
     * Used to compare 2 punches.  First it looks at the date, then it uses time.
     */
    public static class TimeBasedPunchComparator implements Comparator<PunchClusterItem>
    {

        @Override
        public int compare(PunchClusterItem lhs, PunchClusterItem rhs)
        {
            LocalDate d1 = lhs.getPunchDate();
            LocalDate d2 = rhs.getPunchDate();
            LocalTime t1 = lhs.getPunchTime();
            LocalTime t2 = rhs.getPunchTime();
            // Orders by date first; time only breaks ties. Dates must not be null. If either time
            // is null, same-day punches compare as equal, and a stable sort such as
            // Collections.sort keeps their input order.
            int retVal = d1.compareTo(d2);
            if (retVal == 0)
            {

                // a punch might not have a time
                if (t1 != null && t2 != null)
                {
                    retVal = t1.compareTo(t2);
                }
            }
            return retVal;
        }

    }

    /**
     * Holds a punch's type, date and time in package-visible fields.
     */
    static class PunchDescriptor
    {
        TimecardUtils.PunchType type;
        LocalDate punchDate;
        LocalTime punchTime;

        PunchDescriptor(TimecardUtils.PunchType punchType, LocalDate punchDate, LocalTime punchTime)
        {
            type = punchType;
            this.punchDate = punchDate;
            this.punchTime = punchTime;
        }
    }
}
