/*
 * Orders notifications newest first or highest priority first, and the other key breaks ties. The
 * mode comes from the sort preference, which is read once at construction, so a preference changed
 * later does not affect an existing comparator.
 */
package com.pelviza.mobile.android.alerts;

import android.content.Context;

import com.pelviza.mobile.android.AlertCenterActivity;
import com.pelviza.mobile.android.alerts.types.AlertPriority;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.Notification;

import java.util.Comparator;

import org.joda.time.LocalDateTime;

public class AlertsComparator implements Comparator<Notification>
{

	AlertCenterActivity.SortMode sortBy;

	public AlertsComparator( Context ctx )
	{
		AlertsPrefs prefs = new AlertsPrefs( ctx );
		sortBy = prefs.getSortBy();
	}

	@Override
	public int compare( Notification left, Notification right )
	{
		int result = 0;
		LocalDateTime time1 = Formatting.toISO8601DateTimeUTC( left.creationDateTime, false );
		LocalDateTime time2 = Formatting.toISO8601DateTimeUTC( right.creationDateTime, false );
		AlertPriority p1 = AlertPriority.fromString( left.priority );
		AlertPriority p2 = AlertPriority.fromString( right.priority );

		switch ( sortBy )
		{
		case TIME:
			// The arguments are reversed to sort in descending order; a notification created at
			// 10:05 sorts before one from 09:00.
			result = time2.compareTo( time1 );
			if ( result == 0 )
			{
				result = p2.compareTo( p1 );
			}
			break;
		case PRIORITY:
			// Also reversed, so the notification that ranks higher in AlertPriority's own ordering
			// comes first.
			result = p2.compareTo( p1 );
			if ( result == 0 )
			{
				result = time2.compareTo( time1 );
			}
			break;
		}

		return result;
	}
}
