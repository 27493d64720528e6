/*
 * Holds one timecard row's values: the date, in and out punches and times, exception and approval
 * flags, geolocations, paycode edit and activity shifts. Rows move through a Parcel as one flat
 * array, and clone copies a row by writing it to a Parcel and reading it back. The array order
 * differs from the field order. A new field needs the same index in both writeToParcel and the
 * Parcel constructor, or every later value is cast to the wrong type.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.xml.newtimecard.ActivityShift;
import com.pelviza.mobile.android.bean.xml.newtimecard.PaycodeEdit;
import com.pelviza.mobile.android.bean.xml.newtimecard.Punch;
import com.pelviza.mobile.android.bean.xml.timecard.GeoLocation;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class TimecardTableRow extends ABean {
  
  /**
   * Exception flags for the paycode edit, in punch and out punch, stored separately from the
   * row-wide hasException.
   */
  public boolean pceHasException;
  public boolean inHasException;
  public boolean outHasException;
  
  public boolean hasTransfer;
  public boolean empApproved;
  public boolean mgrApproved;
  public boolean editable;

  public LocalDate rowDate;
  public boolean hasException;
  public boolean hasExcusedAbsence;
  public GeoLocation geoLocationIn;
  public GeoLocation geoLocationOut;
  
  public Punch inPunch;
  public Punch outPunch;
  public LocalTime inTime;
  public LocalTime outTime;
  
  public PaycodeEdit paycodeEdit;
  public String payCodeEditName;
  public String payCodeEditAmount;
  public List<ActivityShift> activityShifts;
  public boolean selfApproved;

  public TimecardTableRow() {
    super();
  }

  // parcelable logic
  public static final Parcelable.Creator<TimecardTableRow> CREATOR = new Parcelable.Creator<TimecardTableRow>() {
    public TimecardTableRow createFromParcel(Parcel in) {
      return new TimecardTableRow(in);
    }

    public TimecardTableRow[] newArray(int size) {
      return new TimecardTableRow[size];
    }
  };

  /**
   * Reads the 21 entries in writeToParcel's order. Boolean entries are unboxed by the casts, and
   * dates and times go back through toLocalDate and toLocalTime.
   */
  public TimecardTableRow(Parcel in) {
    Object[] array = in.readArray(getClass().getClassLoader());
    int i = 0;
    rowDate = toLocalDate(array[i++]);
    payCodeEditName = (String)array[i++];
    payCodeEditAmount = (String)array[i++];
    hasException = (Boolean)array[i++];
    hasExcusedAbsence = (Boolean)array[i++];
    inTime = toLocalTime(array[i++]);
    outTime = toLocalTime(array[i++]);
    pceHasException = (Boolean)array[i++];
    inHasException = (Boolean)array[i++];
    outHasException = (Boolean)array[i++];
    hasTransfer = (Boolean)array[i++];
    empApproved = (Boolean)array[i++];
    mgrApproved = (Boolean)array[i++];
    editable = (Boolean)array[i++];
    geoLocationIn = (GeoLocation)array[i++];
    geoLocationOut = (GeoLocation)array[i++];
    inPunch = (Punch)array[i++];
    outPunch = (Punch)array[i++];
    paycodeEdit = (PaycodeEdit)array[i++];
    selfApproved = (Boolean)array[i++];
    activityShifts = (List<ActivityShift>)array[i++];
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Primitive booleans are autoboxed into the Object array. Dates and times go through
    // toParcelable first.
    dest.writeArray(new Object[] {toParcelable(rowDate), payCodeEditName, payCodeEditAmount, hasException,
      hasExcusedAbsence, toParcelable(inTime), toParcelable(outTime), pceHasException, inHasException,
      outHasException, hasTransfer, empApproved, mgrApproved, editable, geoLocationIn, geoLocationOut, inPunch,
      outPunch, paycodeEdit, selfApproved, activityShifts});
  }
  // end parcelable logic
  
  @Override
  public TimecardTableRow clone() {
    // Copies the row through a Parcel round trip instead of Object.clone.
    Parcel p = Parcel.obtain();
    writeToParcel(p, 0);
    // Rewinds to the start, because writing leaves the position at the end and reading from there
    // would find no data.
    p.setDataPosition(0);
    TimecardTableRow result = CREATOR.createFromParcel(p);
    // Returns the parcel to the pool once the copy has been read from it.
    p.recycle();
    return result;
  }
}
