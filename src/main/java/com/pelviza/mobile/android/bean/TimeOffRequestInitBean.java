/*
 * Holds the number of days to look back when listing time-off requests, read from an XML document
 * and carried between Android components in a Parcel. fill() attaches a SAX listener for the
 * lookBackPeriodDays child of a timeOffRequests root and then runs the inherited parse(). The
 * Parcel constructor reads back an Object array in the same order that writeToParcel writes it.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelviza.mobile.android.logging.AppLog;

import java.io.IOException;

import org.xml.sax.SAXException;

public class TimeOffRequestInitBean extends ABean {
    /**
     * Kept whenever the XML has no lookBackPeriodDays element or its text is not an integer.
     */
    private int lookBackPeriod = 30; // default to 30 days

    public TimeOffRequestInitBean() {

    }

    public TimeOffRequestInitBean(Parcel data) {
        // Index 0 is the update time and index 1 the boxed period; this must stay in step with
        // writeToParcel.
        Object[] oa = data.readArray(getClass().getClassLoader());
        setTimeUpdated(oa[0]);
        lookBackPeriod = (Integer) oa[1];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Object[] oa = { getTimeUpdated(), lookBackPeriod };
        dest.writeArray(oa);
    }

    public void fill(String xml, Context context) {
        RootElement root = new RootElement("timeOffRequests");
        Element lookBackPeriodElement = root.getChild("lookBackPeriodDays");
        lookBackPeriodElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                try {
                    // A body such as "abc" throws NumberFormatException, which is caught below, so
                    // the previous value stays.
                    lookBackPeriod = Integer.parseInt(body);
                    AppLog.debug("MyRequestsModule", "myRequests lookBackPeriod: " + lookBackPeriod + " days.");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        // SAX and IO failures are only printed, so fill returns normally with whatever value was
        // set before the failure.
        try {
            parse(context, root, xml, null);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getLookBackPeriod() {
        return lookBackPeriod;
    }

    public static final Parcelable.Creator<TimeOffRequestInitBean> CREATOR = new Parcelable.Creator<TimeOffRequestInitBean>() {
        @Override
        public TimeOffRequestInitBean createFromParcel(Parcel parcel) {
            return new TimeOffRequestInitBean(parcel);
        }

        @Override
        public TimeOffRequestInitBean[] newArray(int size) {
            return new TimeOffRequestInitBean[size];
        }
    };
}
