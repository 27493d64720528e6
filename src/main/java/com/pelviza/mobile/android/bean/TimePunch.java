/*
 * Holds one punch as strings and a start/end pair. Punches are ordered, compared and hashed by
 * start time only, and they cross a Parcel as a ten-item array with times stored as UTC millis.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.LocalDateTime;

/**
 * Time punch.
 *
 */
public class TimePunch extends BaseBean implements Comparable<TimePunch> {

	public String remarks;
	public String unitCode;
	public String code;
	public String job;
	public String amount;
	public String location;
	public LocalDateTime start;
	public LocalDateTime end;
	public String source;
	boolean approved;
	
	@Override
	public boolean equals(Object o) {
		// Two punches with the same start are equal whatever their other fields, in line with
		// compareTo and hashCode.
		if (o != null && o instanceof TimePunch) {
			return compareTo((TimePunch)o) == 0;
		} else
			return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes start alone so that equal punches hash alike; a null start hashes to 0.
		return start == null ? 0 : start.hashCode();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor, which reads each index back in this
		// sequence.
		Object[] data = { fromLocalDateTime(start), fromLocalDateTime(end), code, approved, job, source, unitCode, amount, location, remarks };
		dest.writeArray(data);
	}
	
	@Override
	public int compareTo(TimePunch another) {
		// Sorts the earliest start first.
		return start.compareTo(another.start);
	}
	
	//////////////////////////////////////////////////////////////////
	// Parcelable implementation
	
	public TimePunch() {
	}
	
	public static final Parcelable.Creator<TimePunch> CREATOR = new Parcelable.Creator<TimePunch>() {
		public TimePunch createFromParcel(Parcel in) {
			return new TimePunch(in);
		}
		public TimePunch[] newArray(int size) {
			return new TimePunch[size];
		}
	};

	public TimePunch(Parcel in) {
		Object[] data = in.readArray(getClass().getClassLoader());
		this.start = toLocalDateTime(data[0]);
		this.end = toLocalDateTime(data[1]);
		this.code = (String)data[2];
		this.approved = (Boolean)data[3];
		this.job = (String)data[4];
		this.source = (String)data[5];
		this.unitCode = (String)data[6];
		this.amount = (String)data[7];
		this.location = (String)data[8];
		this.remarks = (String)data[9];
	}
}
