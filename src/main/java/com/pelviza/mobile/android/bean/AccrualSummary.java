/*
 * Builds a display row from an Accrual: the constructor copies the name and turns the balance into
 * one text amount, and the Parcelable code carries just those two strings. Rows sort by name
 * ignoring case, and the timestamp methods keep no time.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.accrual.Accrual;
import com.pelviza.mobile.android.bean.xml.accrual.AccrualAmount;

/**
 * Container class for accrual summary item
 *
 */
public class AccrualSummary extends Accrual implements Timestamped, Comparable<AccrualSummary> {
	public String amountStr;
	
	public AccrualSummary(Context context, Accrual a) {
		accrualName = a.accrualName;
		AccrualAmount b = a.balance;
		
		amountStr = null;
		// amountStr stays null when there is no balance, when its amount is null or empty, or when
		// its type is none of the three below; hour and day amounts get a unit suffix from string
		// resources, and money uses the formatted amount alone.
		if (b != null && b.amount != null && b.amount.length() > 0) {
			switch (b.type) {
			case HOUR:
				amountStr = b.formattedAmount+context.getString(R.string.duration_template_postfix);
				break;
			case DAY:
				amountStr = b.formattedAmount+context.getString(R.string.day_template_postfix);
				break;
			case MONEY: 
				amountStr = b.formattedAmount;
				break;
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void touch() {
	}

	@Override
	public long getTimeUpdated() {
		return 0;
	}

	@Override
	public void setTimeUpdated(Object timeUpdated) {
	}

	@Override
	public int compareTo(AccrualSummary another) {
		// A null argument sorts this row after it.
		return another == null ? 1 : accrualName.compareToIgnoreCase(another.accrualName);
	}

	///////////////////////////////////////////////////////////////
	// Parcelable implementation
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Object[] data = { accrualName, amountStr };
		dest.writeArray(data);
	}
	
	public static final Parcelable.Creator<AccrualSummary> CREATOR = new Parcelable.Creator<AccrualSummary>() {
		public AccrualSummary createFromParcel(Parcel in) {
			return new AccrualSummary(in);
		}
		public AccrualSummary[] newArray(int size) {
			return new AccrualSummary[size];
		}
	};

	public AccrualSummary(Parcel in) {
		Object[] data = in.readArray(getClass().getClassLoader());
		this.accrualName = (String)data[0];
		this.amountStr = (String)data[1];
	}
}
