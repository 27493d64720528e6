/*
 * Holds the time off look-back period in days, read from a timeOffRequests XML string and passed
 * between components as a Parcelable. parseLookBackPeriod registers a text listener on
 * lookBackPeriodDays before parsing. The listener overwrites the stored value only when the text
 * is a valid integer.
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

public class TimeOffSettings extends BaseBean {

    /**
     * Starts at 30 and changes only when parsing finds a valid integer.
     */
    private int lookBackPeriodDays;

    public final static Parcelable.Creator<TimeOffSettings> CREATOR = new Parcelable.Creator<TimeOffSettings>() {
        @Override
        public TimeOffSettings createFromParcel(final Parcel source) {
            return new TimeOffSettings(source);
        }

        @Override
        public TimeOffSettings[] newArray(final int size) {
            return new TimeOffSettings[size];
        }
    };

    public TimeOffSettings() {
        lookBackPeriodDays = 30;
    }

    public int getLookBackPeriodDays() {
        return lookBackPeriodDays;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Element 0 is the update time kept by the base bean and element 1 the day count; the
        // Parcel constructor reads them in that order.
        dest.writeArray(new Object[] { getTimeUpdated(), lookBackPeriodDays });
    }

    public TimeOffSettings(final Parcel source) {
        final Object[] data = source.readArray(getClass().getClassLoader());
        setTimeUpdated(data[0]);
        lookBackPeriodDays = (Integer) data[1];
    }

    /**
     * Parse and number errors are printed and swallowed, so on any failure the previous value, 30
     * by default, stays in place.
     */
    public void parseLookBackPeriod(final String xml, final Context context) {
        final RootElement root = new RootElement("timeOffRequests");
        final Element period = root.getChild("lookBackPeriodDays");
        period.setEndTextElementListener(new EndTextElementListener() {
            public void end(final String period) {
                try {
                    // Integer.parseInt rejects surrounding whitespace, so padded text such as " 14
                    // " keeps the old value.
                    lookBackPeriodDays = Integer.parseInt(period);
                    AppLog.debug("MyRequestsModule", "myRequests lookBackPeriod: " + lookBackPeriodDays + " days.");
                } catch (final NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            parseXmlString(context, root, xml, null);
        } catch (final SAXException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
