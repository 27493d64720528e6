/*
 * Holds the time-off requests for one period, which starts on startDate and ends on endDate, and
 * refills that list from an XML representation. The list is sorted after each fill. Periods are
 * ordered, compared and hashed only by startDate, so two periods with the same start but different
 * end dates are equal. Instances travel through a Parcel as one array whose order the Parcel
 * constructor must read back in step.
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

import org.joda.time.LocalDate;
import org.restlet.representation.Representation;

public class TimeOffRequestPeriod extends ABean implements Comparable<TimeOffRequestPeriod> {  
  public LocalDate startDate;
  
  public LocalDate endDate;

  public List<TimeOffRequest2> timeOffRequests;

  public TimeOffRequestPeriod() {
    super();
    timeOffRequests = new ArrayList<TimeOffRequest2>();
  }
  
  // parcelable logic
  public static final Parcelable.Creator<TimeOffRequestPeriod> CREATOR = new Parcelable.Creator<TimeOffRequestPeriod>() {
    public TimeOffRequestPeriod createFromParcel(Parcel in) {
      return new TimeOffRequestPeriod(in);
    }

    public TimeOffRequestPeriod[] newArray(int size) {
      return new TimeOffRequestPeriod[size];
    }
  };
  
  /**
   * Reads the array in exactly the order writeToParcel writes it: time updated, start date, end
   * date, request list.
   */
  public TimeOffRequestPeriod(Parcel in) {
    Object[] array = in.readArray(getClass().getClassLoader());
    int i = 0;
    setTimeUpdated(array[i++]);
    startDate = toLocalDate(array[i++]);
    endDate = toLocalDate(array[i++]);
    timeOffRequests = (List<TimeOffRequest2>) array[i++];
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeArray(new Object[] {getTimeUpdated(), toParcelable(startDate), toParcelable(endDate), timeOffRequests});
  }
  // end parcelable logic

  public void fill(Context ctxt, Representation r) {
    RootElement root = new RootElement("timeOffRequests");
    
    // Binds the timeOffRequest child of the timeOffRequests root element to this object's list
    // before parse runs.
    Element entries = root.getChild(com.pelviza.mobile.android.bean.xml.request.TimeOffRequest.TimeOffRequestTag.timeOffRequest.name());
    TimeOffRequest2.collectRequests(entries, timeOffRequests);
    
    // Clearing comes after the binding but before parse, so entries from an earlier fill are
    // dropped before the new document is read.
    timeOffRequests.clear();
    parse(ctxt, root, r, null);
    Collections.sort(timeOffRequests);
  }
  
  /**
   * Refills the period at the list's selected index in place and returns that same instance.
   */
  public static TimeOffRequestPeriod fill(Context ctxt, TimeOffRequestList torl, Representation r) {
    TimeOffRequestPeriod result = torl.torPeriods.get(torl.currentlySelectedPeriodIndex);
    result.fill(ctxt, r);
    return result;
  }

  public int compareTo(TimeOffRequestPeriod another) {
    if (another == null) {
      return 1;
    } else {
      // Same start dates give 0, so equals treats them as the same period.
      return startDate.compareTo(another.startDate);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof TimeOffRequestPeriod && o != null) {
      return compareTo((TimeOffRequestPeriod)o) == 0;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Uses only startDate, matching equals.
    return startDate == null ? 0 : startDate.hashCode();
  }
}
