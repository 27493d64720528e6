/*
 * Parses a list of date spans from XML into sorted DateSpan beans and keeps the index of the span
 * the user selected. Each parsed XML span is turned into a bean holding only its start and end
 * dates; its requests are loaded later through DateSpan.loadDateSpan using selectedIndex. The set
 * travels as a parcel holding its timestamp, the span list and the selected index.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.request.DateSpanList;

import org.restlet.representation.Representation;

public class DateSpanSet extends BaseBean {

	public List<DateSpan> dateSpans;
	/**
	 * -1 means nothing is selected. The index refers to positions in the sorted dateSpans list.
	 */
	public int selectedIndex;
    /**
     * Neither set during parsing nor written to the parcel, so it is null after both.
     */
    public Context context;
	
	public DateSpanSet() {
		dateSpans = new ArrayList<DateSpan>();
		selectedIndex = -1;
	}

	public static DateSpanSet parseDateSpans(Context context, Representation xmlRep) {

		final DateSpanSet result = new DateSpanSet();
		result.touch();

		DateSpanList.DateSpanListType dateSpansType = DateSpanList.DateSpanListType.dateSpans;
		RootElement root = new RootElement(dateSpansType.name());

		// Two types share the name DateSpan: the XML element type and this package's bean. That is
		// why both are written fully qualified here.
		XmlBean.ElementCallback<com.pelviza.mobile.android.bean.xml.request.DateSpan> handler = new XmlBean.ElementCallback<com.pelviza.mobile.android.bean.xml.request.DateSpan>() {

			public void onParsed(com.pelviza.mobile.android.bean.xml.request.DateSpan dateSpan) {
				com.pelviza.mobile.android.bean.DateSpan result_dateSpan = new com.pelviza.mobile.android.bean.DateSpan();
				// Only the date part of each UTC timestamp is kept; the new span's request list
				// stays empty.
				result_dateSpan.startDate = dateSpan.startDateUTC.toLocalDate();
				result_dateSpan.endDate = dateSpan.endDateUTC.toLocalDate();
				result.dateSpans.add(result_dateSpan);
			}
		};

		com.pelviza.mobile.android.bean.xml.request.DateSpan.parseXml(root.getChild(dateSpansType.dateSpanType.name()), handler);
		// The handler runs once for each matching child element while the representation is being
		// parsed.
		parseXmlRepresentation(context, root, xmlRep, null);

		// Sorting by start date happens after parsing, so list positions and selectedIndex follow
		// date order, not the order in the document.
		Collections.sort(result.dateSpans);
		return result;
	}

	public DateSpanSet(Parcel in) {
		Object[] parcelItems = in.readArray(getClass().getClassLoader());
		setTimeUpdated(parcelItems[0]);
		dateSpans = (List<DateSpan>) parcelItems[1];
		// The int was autoboxed when written, so it comes back as an Integer and is unboxed here.
		selectedIndex = (Integer) parcelItems[2];
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Element order here must match the indexes read in the Parcel constructor.
		out.writeArray(new Object[] { getTimeUpdated(), dateSpans, selectedIndex });
	}

	public static final Parcelable.Creator<DateSpanSet> CREATOR = new Parcelable.Creator<DateSpanSet>() {
		public DateSpanSet createFromParcel(Parcel in) {
			return new DateSpanSet(in);
		}

		public DateSpanSet[] newArray(int size) {
			return new DateSpanSet[size];
		}
	};


}
