/*
 * Reads eight permission flags for an activity timecard from child elements of an access-profile
 * element, and passes them between Android components as a Parcelable. parseList attaches one text
 * listener per flag; each feeds the element text through parseBoolean and writes the result into
 * the bean from list.head(). Parceling writes the eight flags as a boxed Object array, and the
 * Parcel constructor reads them back by position, so both must list the flags in the same order.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

public class TimecardAccessProfile extends XmlBean implements Parcelable {
    public static final String ACTIVITY_ACCESS_PROFILE = "ActivityAccessProfile";
    /**
     * These are exact child element names, one for each boolean flag below. A name that differs
     * from the XML means that flag's listener never fires.
     */
    public static final String CAN_ADD_COMMENTS = "canAddComments";
    public static final String CAN_EDIT_ACTIVITY_EVENT = "canEditActivityEvent";
    public static final String CAN_EDIT_NOTES = "canEditNotes";
    public static final String CAN_EDIT_RESULTS = "canEditResults";
    public static final String CAN_EDIT_STANDARDS = "canEditStandards";
    public static final String CAN_EDIT_TIME_PERIOD_DURATION = "canEditTimePeriodDuration";
    public static final String CAN_EDIT_TIME_PERIOD_DURATION_HOURS = "canEditTimePeriodDurationHours";
    public static final String CAN_REMOVE_COMMENTS = "canRemoveComments";

    public boolean canAddComments;
    public boolean canEditActivityEvent;
    public boolean canEditNotes;
    public boolean canEditResults;
    public boolean canEditStandards;
    public boolean canEditTimePeriodDuration;
    public boolean canEditTimePeriodDurationHours;
    public boolean canRemoveComments;

    /**
     * Turns element text into a flag. Null or empty text gives false, and any other text is true
     * only when it reads "true" ignoring case, so "TRUE" gives true and "1" gives false.
     */
    private static boolean parseBoolean(String val) {
        boolean parsedBoolean = false;
        if (val != null && !val.isEmpty()) {
            try {
                 parsedBoolean = Boolean.valueOf(val);
            } catch (NumberFormatException ne) {
                AppLog.error("UKGMobile", ne.toString());
            }
        }
        return parsedBoolean;
    }

    /**
     * Returns null for a null element. Otherwise the eight listeners are attached before any
     * parse, and each writes only its own field, so the elements may come in any order. A flag
     * whose element is absent keeps the bean's existing value, which is false on a bean from the
     * no-arg constructor.
     */
    public static List<TimecardAccessProfile> parseList(Element elt, ElementCallback<TimecardAccessProfile> callback) {
        if (elt == null)
            return null;

        final BeanList<TimecardAccessProfile> list = bindBean(TimecardAccessProfile.class, elt, callback);
        // Unlike EmployeeTimecard's isManager, an empty element here sets the flag to false rather
        // than leaving it untouched.
        elt.getChild(CAN_ADD_COMMENTS).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                list.head().canAddComments = parseBoolean(body);
            }
        });

        elt.getChild(CAN_EDIT_ACTIVITY_EVENT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                 list.head().canEditActivityEvent = parseBoolean(body);
            }
        });

        elt.getChild(CAN_EDIT_NOTES).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                list.head().canEditNotes = parseBoolean(body);
            }
        });

        elt.getChild(CAN_EDIT_RESULTS).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                list.head().canEditResults = parseBoolean(body);
            }
        });

        elt.getChild(CAN_EDIT_STANDARDS).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                list.head().canEditStandards = parseBoolean(body);
            }
        });

        // The duration flag and the hours flag come from two separate elements, and each is read
        // on its own.
        elt.getChild(CAN_EDIT_TIME_PERIOD_DURATION).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                list.head().canEditTimePeriodDuration = parseBoolean(body);
            }
        });

        elt.getChild(CAN_EDIT_TIME_PERIOD_DURATION_HOURS).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                list.head().canEditTimePeriodDurationHours = parseBoolean(body);
            }
        });

        elt.getChild(CAN_REMOVE_COMMENTS).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                list.head().canRemoveComments = parseBoolean(body);
            }
        });
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The layout by index is: 0 add comments, 1 edit activity event, 2 edit notes, 3 edit
        // results, 4 edit standards, 5 edit time period duration, 6 its hours variant, 7 remove
        // comments. Each boolean is boxed to Boolean for writeArray.
        List<Object> writeList = new ArrayList<>();
        writeList.add(canAddComments);
        writeList.add(canEditActivityEvent);
        writeList.add(canEditNotes);
        writeList.add(canEditResults);
        writeList.add(canEditStandards);
        writeList.add(canEditTimePeriodDuration);
        writeList.add(canEditTimePeriodDurationHours);
        writeList.add(canRemoveComments);
        parcel.writeArray(writeList.toArray(new Object[writeList.size()]));
    }

    /**
     * Android uses CREATOR to rebuild single profiles and arrays of them from a Parcel.
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<TimecardAccessProfile> CREATOR
            = new Parcelable.Creator<TimecardAccessProfile>() {

        @Override
        public TimecardAccessProfile createFromParcel(Parcel in) {
            return new TimecardAccessProfile(in);
        }

        @Override
        public TimecardAccessProfile[] newArray(int size) {
            return new TimecardAccessProfile[size];
        }
    };

    /**
     * All flags start false.
     */
    public TimecardAccessProfile() {

    }

    public TimecardAccessProfile(Parcel parcel) {
        // Reads back by the indices that writeToParcel used, and each cast unboxes a Boolean. A
        // shorter array throws ArrayIndexOutOfBoundsException, while reordering on only one side
        // swaps flags silently because every entry is a boolean.
        Object[] readArray = parcel.readArray(getClass().getClassLoader());
        canAddComments = (boolean)readArray[0];
        canEditActivityEvent  = (boolean)readArray[1];
        canEditNotes  = (boolean)readArray[2];
        canEditResults = (boolean)readArray[3];
        canEditStandards   = (boolean)readArray[4];
        canEditTimePeriodDuration  = (boolean)readArray[5];
        canEditTimePeriodDurationHours = (boolean)readArray[6];
        canRemoveComments  = (boolean)readArray[7];
    }
}
