/*
 * Turns server responses into date spans that each carry a list of time-off requests, and lets
 * those spans move between Android components as parcels. A span is first created with only its
 * start and end dates. Its request list is filled later by loadRequests, which binds SAX
 * listeners, empties the list, parses the XML and then sorts the result. Ordering, equality and
 * hashing all depend on the start date alone.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.pelviza.mobile.android.bean.xml.request.TimeOffRequest;

import org.joda.time.LocalDate;
import org.restlet.representation.Representation;

public class DateSpan extends BaseBean implements Comparable<DateSpan> {

	/**
	 * The only field used by compareTo, equals and hashCode; instances that are compared must have
	 * it set.
	 */
	public LocalDate startDate;
	public LocalDate endDate;
	public List<TimeOffRequest2> requests;

	/**
	 * Keeps requests non-null from the start, so loadRequests can clear and fill it without a null
	 * check.
	 */
	public DateSpan() {
		requests = new ArrayList<TimeOffRequest2>();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality follows compareTo, so two spans with the same start date but different end
		// dates or requests count as equal, which matches the start-date-only hashCode below.
		return obj != null && obj instanceof DateSpan && compareTo((DateSpan)obj) == 0;
	}

	@Override
	public int hashCode() {
		return startDate == null ? 0 : startDate.hashCode();
	}

	public static DateSpan loadDateSpan(final Context context, DateSpanSet dateSpanSet, Representation newXmlRep) {
		// The set's selectedIndex must point at an existing element; with its default of -1 this
		// get throws IndexOutOfBoundsException.
		DateSpan entry = dateSpanSet.dateSpans.get(dateSpanSet.selectedIndex);
		// Requests are loaded into the element stored in the set, so the set sees the new requests
		// as well as the caller.
		entry.loadRequests(context, newXmlRep);
		return entry;
	}

	public DateSpan(Parcel in) {
		// Order must match writeToParcel. Dates travel in the form produced by fromLocalDate and
		// come back through toLocalDate.
		Object[] parcelItems = in.readArray(getClass().getClassLoader());
		setTimeUpdated(parcelItems[0]);
		startDate = BaseBean.toLocalDate(parcelItems[1]);
		endDate = BaseBean.toLocalDate(parcelItems[2]);
		requests = (List<TimeOffRequest2>) parcelItems[3];
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeArray(new Object[] { getTimeUpdated(), fromLocalDate(startDate), fromLocalDate(endDate), requests });
	}

	public static final Parcelable.Creator<DateSpan> CREATOR = new Parcelable.Creator<DateSpan>() {
		public DateSpan createFromParcel(Parcel in) {
			return new DateSpan(in);
		}

		public DateSpan[] newArray(int size) {
			return new DateSpan[size];
		}
	};

	public int compareTo(DateSpan another) {
		if (another == null) {
			return 1;
		}
		// Sorting a DateSpanSet therefore orders spans by start date only, with the earliest
		// first.
		return startDate.compareTo(another.startDate);
	}

	public void loadRequests(final Context context, Representation xmlRep) {
		RootElement root = new RootElement("timeOffRequests");
		Element timeOffRequestElement = root.getChild(TimeOffRequest.TimeOffRequestTag.timeOffRequest.name());
		// Registers listeners on the element so that each parsed request is added to this span's
		// requests list.
		TimeOffRequest2.collectRequests(timeOffRequestElement, requests);
		// The list is emptied after the listeners are bound and before parsing starts, so a reload
		// replaces the old requests instead of appending to them.
		requests.clear();
		BaseBean.parseXmlRepresentation(context, root, xmlRep, null);
		// Sorted by TimeOffRequest2's natural ordering after all elements have been parsed.
		Collections.sort(requests);
	}
	
}
