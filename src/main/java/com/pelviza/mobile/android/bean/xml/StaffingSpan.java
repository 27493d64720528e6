/*
 * Holds a staffing span as an all-day text value plus optional shift and zone Span beans. writeXml
 * emits the outer tag, then each present part through three helpers. pullXml registers matching
 * listeners so that a parsed element fills the same fields, and the Parcel members copy the three
 * values as an array.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;

import org.xmlpull.v1.XmlSerializer;

public class StaffingSpan extends XmlBean implements Parcelable{

	static final String ALL_DAY_SPAN_TAG = "allDaySpan";
	static final String SHIFT_SPAN_TAG = "shiftSpan";
	static final String ZONE_SPAN_TAG = "zoneSpan";

	public String allDaySpan;
	public Span shiftSpan;
	public Span zoneSpan;

	public void writeXml(XmlSerializer serializer, String tagName) throws Exception {
		serializer.startTag(null, tagName);

		// The write order is allDaySpan, zoneSpan, shiftSpan. Each helper writes nothing for a
		// null field, so an empty bean yields just the empty outer tag.
		addAllDaySpanTag(serializer);

		addZoneSpan(serializer);

		addShiftSpan(serializer);

		serializer.endTag(null, tagName);
	}



	private void addShiftSpan(XmlSerializer serializer) throws Exception{
		if(shiftSpan != null){
			shiftSpan.writeXml(serializer,SHIFT_SPAN_TAG);
		}
	}

	private void addZoneSpan(XmlSerializer serializer)throws Exception {
		if(zoneSpan != null){
			zoneSpan.writeXml(serializer,ZONE_SPAN_TAG);
		}
		
	}



	private void addAllDaySpanTag(XmlSerializer serializer) throws Exception{
		if( allDaySpan != null){
			serializer.startTag(null, ALL_DAY_SPAN_TAG);
			serializer.text(allDaySpan);
			serializer.endTag(null, ALL_DAY_SPAN_TAG);
		}
	}




	public static Context<StaffingSpan> pullXml(Element staffingSpanElement, StartEndListener<StaffingSpan> listener){
		final Context<StaffingSpan> context = createContext(StaffingSpan.class, staffingSpanElement, listener);

		// allDaySpan is bound by field name through bindString, while the two Span children use
		// Span.pullXML with their own listeners below.
		bindString(staffingSpanElement, ALL_DAY_SPAN_TAG, context,"allDaySpan");
		
		pullShiftSpanXml(staffingSpanElement, context);
		
		pullZoneSpanXml(staffingSpanElement, context);
		
		

		return context;
	}
	
	public StaffingSpan() {
		
	}
	
	




	public StaffingSpan(Parcel in) {
		// The index order allDaySpan, shiftSpan, zoneSpan must match writeToParcel exactly, even
		// though it differs from the XML write order.
		Object[] array = in.readArray(getClass().getClassLoader());
		int index = 0;
		
		allDaySpan =(String)array[index++];
		shiftSpan = (Span)array[index++];
		zoneSpan = (Span)array[index++];
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Object[] array = new Object[] {
				allDaySpan,
				shiftSpan,
				zoneSpan};
		dest.writeArray(array);
		
	}

	
	public static final Parcelable.Creator<StaffingSpan> CREATOR = new Parcelable.Creator<StaffingSpan>() {
		public StaffingSpan createFromParcel(Parcel in) {
			return new StaffingSpan(in);
		}

		public StaffingSpan[] newArray(int size) {
			return new StaffingSpan[size];
		}
	};



	private static void pullZoneSpanXml(Element staffingSpanElement,
			final Context<StaffingSpan> context) {
		// When the zoneSpan child ends, the parsed Span is stored on the StaffingSpan currently
		// being filled. pullShiftSpanXml does the same for shiftSpan.
		Element zoneSpanElement = staffingSpanElement.getChild(ZONE_SPAN_TAG);
		Span.pullXML(zoneSpanElement, new StartEndListener<Span>() {

			@Override
			public void end(Span bean) {
				context.currentContext().zoneSpan = bean;

			}

		});
	}



	private static void pullShiftSpanXml(Element staffingSpanElement,
			final Context<StaffingSpan> context) {
		Element shiftSpanElement = staffingSpanElement.getChild(SHIFT_SPAN_TAG);

		Span.pullXML(shiftSpanElement, new StartEndListener<Span>() {

			@Override
			public void end(Span bean) {

				context.currentContext().shiftSpan = bean;

			}

		});
	}
}
