/*
 * Turns an accrual balance into a display form that holds its name and a ready-made amount string.
 * The amount string is the formatted amount plus a unit suffix taken from string resources.
 * Parcelling carries only these two fields, in a fixed order. Instances sort by name, ignoring
 * case. The time-updated methods hold no state.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.accrual.Balance;

public class AccrualBalance extends com.pelviza.mobile.android.bean.xml.accrual.AccrualBalance
implements ScreenBean, Comparable<AccrualBalance>
{
    public String amountStr;

    /**
     * Reads the array in the order writeToParcel wrote it, name then amount string. Both methods
     * must change together.
     */
    public AccrualBalance(Parcel in)
    {
        Object[] objects = in.readArray(getClass().getClassLoader());

        int offset = 0;

        accrualName = (String)objects[offset++];
        amountStr = (String)objects[offset++];

    }

    public AccrualBalance(Context c, com.pelviza.mobile.android.bean.xml.accrual.AccrualBalance a)
    {
        accrualName = a.accrualName;

        Balance bal = a.balance;

        // A missing balance or an empty amount leaves the amount string null, so there is nothing
        // to show.
        if (bal == null || bal.amount == null || bal.amount.length() == 0) {
            amountStr = null;
        } else {
            // HOUR appends the duration suffix and DAY appends the day suffix, while MONEY uses
            // the formatted amount alone. Any other type leaves amountStr null.
            switch (bal.type)
            {
                case HOUR:
                    String suffix = c.getString(R.string.duration_template_postfix);
                    amountStr = bal.formattedAmount + suffix;
                    break;
                case DAY:
                    String daySuffix = c.getString(R.string.day_template_postfix);
                    amountStr = bal.formattedAmount + daySuffix;
                    break;
                case MONEY:
                    amountStr = bal.formattedAmount;
                    break;
            }

        }
    }

    public static final Parcelable.Creator<AccrualBalance> CREATOR
    = new Parcelable.Creator<AccrualBalance>()
    {
        public AccrualBalance createFromParcel(Parcel in) {
            return new AccrualBalance(in);
        }

        public AccrualBalance[] newArray(int size) {
            return new AccrualBalance[size];
        }
    };

    public void writeToParcel(Parcel out, int flags)
    {
        // Only the name and the display string go into the parcel; other inherited fields are lost
        // after unparcelling.
        out.writeArray( new Object[] {
                accrualName,
                amountStr
        });


    }

    public int describeContents() {
        return 0;
    }

    /**
     * Always returns 0, and both setters ignore their input, so this bean carries no update time.
     */
    public long getTimeUpdated() {
        return 0;
    }

    public void setTimeUpdated() {
    }

    public void setTimeUpdated(Object t) {
    }

    @Override
    public int compareTo(AccrualBalance aAccrual) {
        // A null argument counts as smaller, so this instance sorts after it.
        if (aAccrual==null)
            return 1;
        else
            return accrualName.compareToIgnoreCase(aAccrual.accrualName);
    }

}
