/*
 * Reads an employee's timecard status, manager flag and id from a TimecardView XML response, and
 * passes them between Android components as a Parcelable. load attaches parseList's listeners
 * along the TimecardView/Timecard/ActivityEmployee path, runs the parse through BaseBean and
 * returns the first bean collected. The three fields travel through a Parcel as an Object array,
 * and writeToParcel and the Parcel constructor must agree on its order.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;

public class EmployeeTimecard extends XmlBean implements Parcelable {
    /**
     * These are exact XML element names, used to build the parse path and to look up child
     * elements.
     */
    public static final String TIMECARD_VIEW = "TimecardView";
    public static final String TIME_CARD = "Timecard";
    public static final String ACTIVITY_EMPOLYEE = "ActivityEmployee";
    public static final String STATUS_TYPE = "statusType";
    public static final String IS_MANAGER = "isManager";
    public static final String EMP_ID = "employeeId";
    public String statusType;
    public boolean isManager;
    public long employeeId;

    /**
     * This method parses only from the Representation; loadFirst's string source is not reached
     * from here.
     */
    public static EmployeeTimecard load(Context context, Representation rep) {
        return loadFirst(context, rep, null);
    }

    private static EmployeeTimecard loadFirst(Context context, Representation rep, String xml) {
        // Collects each bean handed to the callback. parseList attaches its listeners before
        // parsing, so they fire during the parse.
        final List<EmployeeTimecard> list = new ArrayList<EmployeeTimecard>();
        boolean ret = false;

        RootElement root = new RootElement(TIMECARD_VIEW);
        Element empActivityElt = root.getChild(TIME_CARD).getChild(ACTIVITY_EMPOLYEE);
        parseList(empActivityElt, new ElementCallback<EmployeeTimecard>() {
            @Override
            public void onParsed(EmployeeTimecard bean) {
                list.add(bean);
            }
        });

        // The Representation is used when both sources are given. With neither source, ret stays
        // false and null is returned, and any exception is printed and also yields null.
        try {
            if (rep != null)
                ret = BaseBean.parseXmlRepresentation(context, root, rep, null);
            else if (xml != null)
                ret = BaseBean.parseXmlString(context, root, xml, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // A failed parse gives null, and a successful parse that collected no bean also gives
        // null. Otherwise only list.get(0), the first bean the callback received, is returned.
        return !ret ? null : list.size() > 0 ? list.get(0) : null;
    }

    public static List<EmployeeTimecard> parseList(Element elt, XmlBean.ElementCallback<EmployeeTimecard> callback) {
        // A null element gives null rather than an empty list, so callers must check the result.
        if (elt == null)
            return null;
        final BeanList<EmployeeTimecard> list = bindBean(EmployeeTimecard.class, elt, callback);

        elt.getChild(STATUS_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                list.head().statusType = body;
            }
        });

        elt.getChild(IS_MANAGER).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Empty or missing text leaves isManager unchanged. Otherwise Boolean.valueOf
                // gives true only for "true" in any letter case, so "yes" or "1" become false.
                if (body != null && !body.isEmpty()) {
                    try {
                        boolean isManager = Boolean.valueOf(body);
                        list.head().isManager = isManager;
                    } catch (NumberFormatException ne) {
                        AppLog.error("UKGMobile", ne.toString());
                    }
                }
            }
        });

        // The id is read from a nested value element, not from the employeeId text itself.
        // Non-numeric text such as "12a", or an empty body, is logged and leaves employeeId at its
        // previous value, which is 0 on a bean from the no-arg constructor.
        elt.getChild(EMP_ID).getChild("value").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    long empId = Long.parseLong(body);
                    list.head().employeeId = empId;
                } catch (NumberFormatException ne) {
                    AppLog.error("UKGMobile", ne.toString());
                }
            }
        });

        return list;
    }

    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fields are boxed to String, Boolean and Long in a fixed order: index 0 is the status, 1
        // the manager flag and 2 the id. The Parcel constructor reads the same indices, so adding
        // or reordering a field must change both methods.
        List<Object> writeList = new ArrayList<>();
        writeList.add(statusType);
        writeList.add(isManager);
        writeList.add(employeeId);
        parcel.writeArray(writeList.toArray(new Object[writeList.size()]));
    }

    /**
     * Android looks up CREATOR to rebuild single beans and arrays of them from a Parcel.
     */
    public static Parcelable.Creator<EmployeeTimecard> CREATOR = new Parcelable.Creator<EmployeeTimecard>() {
        @Override
        public EmployeeTimecard createFromParcel(Parcel parcel) {
            return new EmployeeTimecard(parcel);
        }

        @Override
        public EmployeeTimecard[] newArray(int i) {
            return new EmployeeTimecard[i];
        }
    };

    /**
     * Leaves the fields at their defaults: a null status, false and 0.
     */
    public EmployeeTimecard () {

    }

    public EmployeeTimecard(Parcel parcel) {
        // The casts assume the exact layout that writeToParcel wrote. A shorter array throws
        // ArrayIndexOutOfBoundsException, and an element of the wrong type throws
        // ClassCastException.
        Object[] readArray = parcel.readArray(getClass().getClassLoader());
        statusType = (String) readArray[0];
        isManager = (boolean)readArray[1];
        employeeId = (long)readArray[2];
    }
}
