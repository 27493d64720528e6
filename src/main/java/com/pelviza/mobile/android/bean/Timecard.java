/*
 * Holds a timecard with its punches, tag groups and two dates, and crosses a Parcel as an
 * eleven-item array with the dates stored as UTC millis. Equality is delegated to compareTo from
 * the record base type, and getRecordType splits cards by the paid flag.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.restlet.representation.Representation;

/**
 * Timecard record.
 */
public class Timecard extends AbstractTimeRecord {

	public String title;
	
	public List<TimePunch> items;

	public String summary;
	
	public String details2;

	public LocalDateTime date2;

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Timecard) {
			return compareTo((Timecard)o) == 0;
		} else
			return false;
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The index order must match the Parcel constructor; the punch and tag group lists are
		// written as Parcel list values and read back with this class's class loader.
		Object[] data = { paid, fromLocalDateTime(date), fromLocalDateTime(date2), title, approved, items, details, summary, details2, editable, description };
		dest.writeArray(data);
	}
	
	public static final String
		EXTRA_KEY = Timecard.class.getName()+".extra";		
		
	//////////////////////////////////////////////////////////////////
	// Parcelable implementation
	
	public static final Parcelable.Creator<Timecard> CREATOR = new Parcelable.Creator<Timecard>() {
		public Timecard createFromParcel(Parcel in) {
			return new Timecard(in);
		}
		public Timecard[] newArray(int size) {
			return new Timecard[size];
		}
	};

	public Timecard(Parcel in) {
		Object[] data = in.readArray(getClass().getClassLoader());
		paid = (Boolean)data[0];
		this.date = toLocalDateTime(data[1]);
		this.date2 = toLocalDateTime(data[2]);
		this.title = (String)data[3];
		this.approved = (Boolean)data[4];
		this.items = (List<TimePunch>)data[5];
		this.details = (List<TagGroup>)data[6];
		this.summary = (String)data[7];
		this.details2 = (String)data[8];
		this.editable = (Boolean)data[9];
		this.description = (String)data[10];
	}
	
	/**
	 * Both lists start empty rather than null, while the text fields and dates stay null.
	 */
	public Timecard() {
		items = new ArrayList<TimePunch>();
		details = new ArrayList<TagGroup>();
	}

	public static List<Timecard> parseList(Context context, Representation rep) {
		return new ArrayList<Timecard>();
	}

	@Override
	public int getRecordType() {
		// Paid cards report 1 and all others 0.
		return paid ? 1 : 0;
	}
}
