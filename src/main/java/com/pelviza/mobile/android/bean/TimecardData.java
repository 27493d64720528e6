/*
 * Holds one timecard for parceling: its identity, date range, pay amount slots, per-day entries
 * and editing state flags. The no-argument constructor starts with empty day and slot lists. The
 * Parcel constructor restores all nineteen fields by position from the array that writeToParcel
 * writes, and the dates pass through the shared LocalDate conversions.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

import com.pelviza.mobile.android.bean.xml.newtimecard.EmployeeTimecard;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;

public class TimecardData extends BaseBean {
	public String id;
	public String name;
	public String code;
	public String description;
	public boolean hasExceptions;
	/**
	 * primarySlot and secondarySlot are each written as a single element, and slots is written as
	 * a list, in separate parcel positions.
	 */
	public PayAmount<?> primarySlot;
	public LocalDate startDate;
	public LocalDate endDate;
	public PayAmount<?> secondarySlot;
	public List<TimecardDay> timecardEntries;
	public List<PayAmount<?>> slots;

	public CurrencyFormat timecardState;
	/**
	 * Boxed so that null can round-trip through the parcel, unlike hasExceptions, which is unboxed on
	 * read.
	 */
	public Boolean editable;
	public Boolean submittable;
	public Boolean approvable;
	public String statusText;
	public String noteText;
	public Boolean locked;
	
	public EmployeeTimecard newTimecardState;

	
	public TimecardData() {
		// Lists start empty but non-null for new instances; after reading a parcel they are
		// whatever was written.
		timecardEntries = new ArrayList<TimecardDay>();
		slots = new ArrayList<PayAmount<?>>();
	}

	public TimecardData(Parcel in) {
		// Indexes must follow the array order in writeToParcel. Dates use the fromLocalDate /
		// toLocalDate conversion.
		Object[] parcelItems = in.readArray(getClass().getClassLoader());
		id = (String) parcelItems[0];
		name = (String) parcelItems[1];
		code = (String) parcelItems[2];
		description = (String) parcelItems[3];
		// Unboxed on read, so the written value must be non-null; the primitive field always
		// writes a Boolean.
		hasExceptions = (Boolean) parcelItems[4];
		primarySlot = (PayAmount<?>) parcelItems[5];
		startDate = BaseBean.toLocalDate(parcelItems[6]);
		endDate = BaseBean.toLocalDate(parcelItems[7]);
		secondarySlot = (PayAmount<?>) parcelItems[8];
		timecardEntries = (List<TimecardDay>) parcelItems[9];
		slots = (List<PayAmount<?>>) parcelItems[10];
		timecardState = (CurrencyFormat)parcelItems[11];
		editable = (Boolean)parcelItems[12];
		submittable = (Boolean)parcelItems[13];		
		approvable = (Boolean)parcelItems[14];
		statusText = (String)parcelItems[15];
		noteText = (String)parcelItems[16];
		locked = (Boolean)parcelItems[17];
		newTimecardState = (EmployeeTimecard)parcelItems[18];
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The timestamp handled by setTimeUpdated in the other beans is not written here, so it
		// does not survive a round trip.
		out.writeArray(new Object[] { id, name, code, description, hasExceptions, primarySlot, fromLocalDate(startDate), fromLocalDate(endDate), secondarySlot,
				timecardEntries, slots,timecardState, editable, submittable, approvable, statusText, noteText, locked, newTimecardState });
	}

}
