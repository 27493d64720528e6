/*
 * Holds one day of a timecard as a Parcelable value: its date, label and note, status flags, start
 * and end times, in and out locations and punches, an override pay code edit, and the timecard
 * lines. writeToParcel packs these into a 21-slot object array, and the Parcel constructor reads
 * that array back by index. clone reuses this same write-and-read round trip to produce a copy.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.xml.newtimecard.PaycodeEdit;
import com.pelviza.mobile.android.bean.xml.newtimecard.Punch;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardView;
import com.pelviza.mobile.android.bean.xml.timecard.GeoLocation;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Value object for Day in Timecard
 */
public class TimecardDay extends BaseBean {

	public LocalDate date;		
	public String label, note;
	public boolean isLocked, isEdited, isAbsent, hasInPunchException, hasOutPunchException, isNoPunch, isOverride, isAdjusted, isGenerated;
	public LocalTime startTime, endTime;
	public GeoLocation inLocation, outLocation;
	public List<TimecardView> lines;
	public Punch inPunch, outPunch;
	public PaycodeEdit overrideEntry;
	public boolean isDisabled;
	
	public TimecardDay() {
	}
	
	public static final Parcelable.Creator<TimecardDay> CREATOR = new Parcelable.Creator<TimecardDay>() {
		public TimecardDay createFromParcel(final Parcel in) {
			return new TimecardDay(in);
		}

		public TimecardDay[] newArray(final int size) {
			return new TimecardDay[size];
		}
	};
	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel output, int flags) {
		// The slot order differs from the field declaration order; for example, startTime sits at
		// index 5, between isEdited and isAbsent. A new field must therefore go at the same index
		// here and in the Parcel constructor. Boolean fields are boxed when placed in the array.
		output.writeArray(new Object[]{
			fromLocalDate(this.date),
			this.label,
			this.note,
			this.isLocked,
			this.isEdited,
			fromLocalTime(this.startTime),
			fromLocalTime(this.endTime),
			this.isAbsent,
			this.hasInPunchException,
			this.hasOutPunchException,
			this.isNoPunch,
			this.isOverride,
			this.isAdjusted,
			this.isGenerated,
			inLocation,
			outLocation,
			inPunch,
			outPunch,
			overrideEntry,
			isDisabled,
			lines
		});
	}
	
	/**
	 * The copy is made by a Parcel round trip. setDataPosition(0) rewinds the parcel before the
	 * read, and the parcel is recycled once the new object exists. The copy contains whatever that
	 * write and read reproduce.
	 */
	public TimecardDay clone() {
		Parcel p = Parcel.obtain();
		this.writeToParcel(p, 0);
		p.setDataPosition(0);
		TimecardDay r =  TimecardDay.CREATOR.createFromParcel(p);
		p.recycle();
		return r;
	}
	
	public TimecardDay(final Parcel in) {
		Object[] obj = in.readArray(this.getClass().getClassLoader());
		this.date = toLocalDate(obj[0]);
		this.label = (String)obj[1];
		this.note = (String)obj[2];
		// Each flag is cast to Boolean and auto-unboxed, so the slot at each index must hold a
		// Boolean.
		this.isLocked = (Boolean)obj[3];
		this.isEdited = (Boolean)obj[4];
		this.startTime = toLocalTime(obj[5]);
		this.endTime = toLocalTime(obj[6]);
		this.isAbsent = (Boolean)obj[7];
		this.hasInPunchException = (Boolean)obj[8];
		this.hasOutPunchException = (Boolean)obj[9];
		this.isNoPunch = (Boolean)obj[10];
		this.isOverride = (Boolean)obj[11];
		this.isAdjusted = (Boolean)obj[12];
		this.isGenerated = (Boolean)obj[13];
		this.inLocation = (GeoLocation)obj[14];
		this.outLocation = (GeoLocation)obj[15];
		this.inPunch = (Punch)obj[16]; 
		this.outPunch = (Punch)obj[17];
		this.overrideEntry = (PaycodeEdit)obj[18];
		this.isDisabled = (Boolean)obj[19];
		this.lines = (List<TimecardView>)obj[20];
	}

}
