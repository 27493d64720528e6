/*
 * Orders alerts for the alert center by creation time or by priority, using the sort mode read
 * from AlertSortPreferences. Each mode uses the other key to break ties.
 */
package com.pelviza.mobile.android.alerts;

import android.content.Context;

import com.pelviza.mobile.android.AlertCenterActivity.SortMode;
import app.notification.Priority;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.Notification2;

import java.util.Comparator;

import org.joda.time.LocalDateTime;

public class AlertComparator implements Comparator<Notification2>
{
    /**
     * Read once in the constructor, so a later change to the sort preference needs a new
     * comparator.
     */
    SortMode sortMode;

    public AlertComparator(Context context)
    {
        AlertSortPreferences prefs = new AlertSortPreferences(context);

        sortMode = prefs.getSortBy();
    }

    @Override
    public int compare(Notification2 a1, Notification2 a2)
    {
        int result = 0;

        // Creation times are parsed again on every comparison, so a sort parses each alert's date
        // many times.
        LocalDateTime d1 = DateTimeFormatHelper.parseLocalDateTime(a1.creationDateTime, false);
        LocalDateTime d2 = DateTimeFormatHelper.parseLocalDateTime(a2.creationDateTime, false);

        Priority p1 = Priority.fromValue(a1.priority);
        Priority p2 = Priority.fromValue(a2.priority);

        switch (sortMode)
        {
            case TIME:
                // Arguments are reversed, so newer alerts sort first. Equal times fall back to
                // priority, also reversed.
                result = d2.compareTo(d1);
                if (result == 0)
                {
                    result = p2.compareTo(p1);
                }
                break;
            case PRIORITY:
                // Priority compares in reverse of Priority's own ordering. Equal priorities fall
                // back to newest first.
                result = p2.compareTo(p1);
                if (result == 0)
                {
                    result = d2.compareTo(d1);
                }
                break;
            // Any other mode returns 0 for every pair, so a stable sort keeps the input order.
            default:
                break;
        }

        return result;
    }
}
