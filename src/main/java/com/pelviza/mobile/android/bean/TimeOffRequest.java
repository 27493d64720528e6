/*
 * Carries one time off request as strings, plus the date, details and approval fields it shares
 * with the other time records. It crosses a Parcel as a nine-item array, with the date stored as
 * UTC millis. getTimeRange turns the amount and unit code into a start and end time.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.xml.Paycode;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.restlet.representation.Representation;

/**
 * Time off request record.
 *
 */
public class TimeOffRequest extends AbstractTimeRecord {

	public String amount;
	
	public String note;
	
	public String status;
	
	public String unitCode;

	public String reason;
	
	public String comment;
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The index order here is the contract with the Parcel constructor; a new field has to be
		// appended in both places.
		Object[] data = { fromLocalDateTime(date), details, amount, note, status, unitCode, reason, comment, approved };
		dest.writeArray(data);
	}
	
	public static final String
		EXTRA_KEY = TimeOffRequest.class.getName()+".extra";		
		
	//////////////////////////////////////////////////////////////////
	// Parcelable implementation
	
	public static final Parcelable.Creator<TimeOffRequest> CREATOR = new Parcelable.Creator<TimeOffRequest>() {
		public TimeOffRequest createFromParcel(Parcel in) {
			return new TimeOffRequest(in);
		}
		public TimeOffRequest[] newArray(int size) {
			return new TimeOffRequest[size];
		}
	};

	public TimeOffRequest(Parcel in) {
		Object[] data = in.readArray(getClass().getClassLoader());
		this.date = toLocalDateTime(data[0]);
		this.details = (List<TagGroup>)data[1];
		this.amount = (String)data[2];
		this.note = (String)data[3];
		this.status = (String)data[4];
		this.unitCode = (String)data[5];
		this.reason = (String)data[6];
		this.comment = (String)data[7];
		this.approved = (Boolean)data[8];
	}
	
	public TimeOffRequest() {
		details = new ArrayList<TagGroup>();
	}

	/**
	 * Start and end of the request; unit code -1 adds the amount as minutes, -2 as days.
	 */
	public LocalDateTime[] getTimeRange() {
		LocalDateTime[] range = new LocalDateTime[2];
		LocalDateTime start = date != null ? date: new LocalDateTime();
		LocalDateTime end = start;
		// unitCode and amount must be numeric strings, or Integer.parseInt and Double.parseDouble
		// throw NumberFormatException.
		int unit = Integer.parseInt(unitCode);
		switch (unit) {
		case Paycode.UNIT_TIME:
			// The amount is truncated toward zero, so "90.7" in time units ends the range 90
			// minutes after start.
			end = start.plusMinutes(Double.valueOf(Double.parseDouble(amount)).intValue());
			break;
		case Paycode.UNIT_DAY:
			end = start.plusDays(Double.valueOf(Double.parseDouble(amount)).intValue());
			break;
		}
		// Any other unit code leaves end equal to start.
		range[0] = start;
		range[1] = end;
		return range;
	}
	
	public static List<TimeOffRequest> parseList(Context context, Representation rep) {
		return new ArrayList<TimeOffRequest>();
	}
	
	/**
	 * Returns 2, beside the 1 and 0 that Timecard returns.
	 */
	@Override
	public int getRecordType() {
		return 2;
	}
}
