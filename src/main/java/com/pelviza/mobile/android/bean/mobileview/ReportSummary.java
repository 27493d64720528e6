/*
 * Holds one row of an accordian report: three summary texts plus an optional list of name/value
 * details, parcelled as a four-element array.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A summary element of an accordian report
 */
public class ReportSummary implements Parcelable {
	private String summaryFirst;
	private String summarySecond;
	private String summaryThird;
	/**
	 * Stays null when the parser found an empty detail array, so callers must check before
	 * iterating.
	 */
	public List<ReportDetail> details;
	
	public String getSummaryFirst() {
		// The getters turn a null summary into "" so views can display it without null checks; the
		// raw null is still what gets parcelled.
		return summaryFirst == null ? "" : summaryFirst;
	}
	
	public String getSummarySecond() {
		return summarySecond == null ? "" : summarySecond;
	}
	
	public String getSummaryThird() {
		return summaryThird == null ? "" : summaryThird;
	}

	public void setSummaryFirst(String summaryFirst) {
		this.summaryFirst = summaryFirst;
	}

	public void setSummarySecond(String summarySecond) {
		this.summarySecond = summarySecond;
	}

	public void setSummaryThird(String summaryThird) {
		this.summaryThird = summaryThird;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(new Object[] {
				summaryFirst, summarySecond, summaryThird, details
		});
	}

	
	public ReportSummary() {
		
	}
	public ReportSummary(Parcel in) {
		Object[] stuff = in.readArray(getClass().getClassLoader());
		summaryFirst = (String) stuff[0];
		summarySecond = (String) stuff[1];
		summaryThird = (String) stuff[2];
		// Index 3 holds the details list written last by writeToParcel, and the unchecked cast
		// relies on that order.
		details = (List<ReportDetail>) stuff[3];
	}
	
	public static final Parcelable.Creator<ReportSummary> CREATOR = new Parcelable.Creator<ReportSummary>() {
        public ReportSummary createFromParcel(Parcel in) {
            return new ReportSummary(in);
        }

        public ReportSummary[] newArray(int size) {
            return new ReportSummary[size];
        }
    };
}
