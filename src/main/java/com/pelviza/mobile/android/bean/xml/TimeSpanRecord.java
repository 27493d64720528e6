/*
 * Maps a time span record between XML and a Parcel, holding every value as a string. Inside a
 * caller-named element, writeRecord emits an id/value pair, name and description. It then writes a
 * spanSet with its own id/value and name, and a timeSpan with daysSpanned, durationInMilliseconds
 * and startTime/millisecondsFromMidnight. bindElements binds the same slash paths with bindString,
 * so the paths one writes are the paths the other reads. The Parcel form is a fixed eight-slot
 * array.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;

import org.xmlpull.v1.XmlSerializer;

public class TimeSpanRecord extends XmlBean implements Parcelable {
	
	/**
	 * name is used both for the record's own name and, nested inside spanSet, for the span set
	 * name.
	 */
	static final String NAME_TAG = "name";
	static final String DESCRIPTION_TAG = "description";
	static final String SPAN_SET_TAG = "spanSet";
	static final String TIME_SPAN_TAG = "timeSpan";
	static final String DAYS_SPANNED_TAG = "daysSpanned";
	static final String DIM_TAG = "durationInMilliseconds";
	static final String START_TIME_TAG = "startTime";
	static final String MFM_TAG = "millisecondsFromMidnight";
	
	public String id;
	public String name;
	public String description;
	public String spanSetId;
	public String spanSetName;
	public String timeSpanDaysSpanned;
	
	public String timeSpanDurationMS;
	public String timeSpanStartTimeMillisFromMidnight;
	
	public TimeSpanRecord() {}
	
	private void writeDescription(XmlSerializer serializer) throws Exception {
		if (this.description != null) {
			serializer.startTag(null, DESCRIPTION_TAG);
			serializer.text(this.description);
			serializer.endTag(null, DESCRIPTION_TAG);
		}
	}
	
	/**
	 * Writes id/value for whatever id is passed, the record id or the span set id, and nothing
	 * when it is null.
	 */
	private void writeSpanSetId(XmlSerializer serializer, String localId) throws Exception {
		if (localId != null) {
			serializer.startTag(null, "id");
			serializer.startTag(null, "value");
			serializer.text(localId);
			serializer.endTag(null, "value");
			serializer.endTag(null, "id");
		}
	}
	
	private void writeName(XmlSerializer serializer) throws Exception {
		if (this.name != null) {
			serializer.startTag(null, NAME_TAG);
			serializer.text(this.name);
			serializer.endTag(null, NAME_TAG);
			
		}
	}
	
	/**
	 * The spanSet wrapper is always written, so a record with no span set id or name still gets an
	 * empty spanSet element.
	 */
	private void writeSpanSet(XmlSerializer serializer) throws Exception {
		// span set
		serializer.startTag(null, SPAN_SET_TAG);
		// span set id
		writeSpanSetId(serializer, spanSetId);
		// span set name
		if (this.spanSetName != null) {
			serializer.startTag(null, NAME_TAG);
			serializer.text(this.spanSetName);
			serializer.endTag(null, NAME_TAG);
		}
		serializer.endTag(null, SPAN_SET_TAG);
	}
	
	private void writeTimeSpan(XmlSerializer serializer) throws Exception {
		
		// Like spanSet, the timeSpan wrapper is written even when all three of its values are
		// null.
		serializer.startTag(null, TIME_SPAN_TAG);
		
		// days spanned
		if (this.timeSpanDaysSpanned != null) {
			serializer.startTag(null, DAYS_SPANNED_TAG);
			serializer.text(this.timeSpanDaysSpanned);
			serializer.endTag(null,DAYS_SPANNED_TAG);
		}
		// duration in milliseconds
		if (this.timeSpanDurationMS != null) {
			serializer.startTag(null, DIM_TAG);

			serializer.text(this.timeSpanDurationMS);
			serializer.endTag(null, DIM_TAG);
		}
		// start time, nested inside its own element
		if (this.timeSpanStartTimeMillisFromMidnight != null) {
			serializer.startTag(null, START_TIME_TAG);
			serializer.startTag(null, MFM_TAG);
			serializer.text(this.timeSpanStartTimeMillisFromMidnight);
			serializer.endTag(null, MFM_TAG);
			serializer.endTag(null, START_TIME_TAG);
		}
		serializer.endTag(null, TIME_SPAN_TAG);
	}
	
	public static BeanList<TimeSpanRecord> bindElements(Element parentElement, ElementCallback<TimeSpanRecord> callback) {
		BeanList<TimeSpanRecord> records = bindBean(TimeSpanRecord.class, parentElement, callback);
		
		// Each slash path mirrors the nesting writeRecord emits, and the last argument matches the
		// field's name.
		bindString(parentElement,"id/value",records,"id");
		bindString(parentElement,"name",records,"name");
		bindString(parentElement,"description",records,"description");
		bindString(parentElement,"spanSet/id/value",records,"spanSetId");
		bindString(parentElement,"spanSet/name",records,"spanSetName");
		bindString(parentElement,"timeSpan/daysSpanned",records,"timeSpanDaysSpanned");
		bindString(parentElement,"timeSpan/durationInMilliseconds",records,"timeSpanDurationMS");
		bindString(parentElement,"timeSpan/startTime/millisecondsFromMidnight",records,"timeSpanStartTimeMillisFromMidnight");
		
		return records;
	}

	/**
	 * Child order is id, name, description, spanSet, timeSpan; each optional part is skipped when
	 * its value is null.
	 */
	public void writeRecord(XmlSerializer serializer,String elementName) throws Exception {
		serializer.startTag(null, elementName);
		
		// id
		writeSpanSetId(serializer,this.id);
		
		// name
		writeName(serializer);
		
		// description
		writeDescription(serializer);
		
		// span set
		writeSpanSet(serializer);
		
		// time span
		writeTimeSpan(serializer);
		
		serializer.endTag(null, elementName);
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Eight slots in field order; the Parcel constructor reads them back by index 0 to 7, so
		// both lists must change together.
		dest.writeArray(new Object[] { id,name,description,spanSetId,spanSetName,
				timeSpanDaysSpanned,timeSpanDurationMS,timeSpanStartTimeMillisFromMidnight });
	}

	public TimeSpanRecord(Parcel p) {
		// Indices are fixed rather than counted, so inserting a field means renumbering every
		// later read.
		Object[] data = p.readArray(getClass().getClassLoader());
		id = (String) data[0];
		name = (String) data[1];
		description = (String) data[2];
		spanSetId = (String) data[3];
		spanSetName = (String) data[4];
		timeSpanDaysSpanned = (String) data[5];
		timeSpanDurationMS = (String) data[6];
		timeSpanStartTimeMillisFromMidnight = (String) data[7];
	}
	
	public static final Creator<TimeSpanRecord> CREATOR = new Creator<TimeSpanRecord>() {
		@Override
		public TimeSpanRecord createFromParcel(Parcel source) {
			return new TimeSpanRecord(source);
		}
		@Override
		public TimeSpanRecord[] newArray(int size) {
			return new TimeSpanRecord[size];
		}
	};
}
