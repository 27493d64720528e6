/*
 * Builds lists of available employees and location staffing records from a "LocationStaffingList"
 * XML response, and carries both lists between Android components as a Parcelable. The static
 * parser creates an empty instance and registers SAX element listeners on a RootElement. Each
 * listener callback appends a parsed bean to one of the instance's two lists. Only after that does
 * the shared XML parse run, so the lists fill as elements end. The parcel form is a two-element
 * array, and the Parcel constructor must read it back in the same order.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.xml.Employee;
import com.pelviza.mobile.android.bean.xml.StaffingRecord;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;

import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;

public class LocationStaffings extends BaseBean {

    /**
     * Filled by the employee listener during parsing. It starts empty, so a response without
     * employees leaves an empty list rather than null.
     */
    public List<Employee> employees;
    public List<StaffingRecord> staffings;

    public LocationStaffings() {
        employees = new ArrayList<Employee>();
        staffings = new ArrayList<StaffingRecord>();
    }

    /**
     * Listeners must be bound before parseXmlRepresentation runs, because the SAX parse only
     * reports elements that already have a listener. The returned object is the one the callbacks
     * fill, so it holds whatever was parsed, possibly nothing.
     */
    public static LocationStaffings parseStaffingList(final Context context, final Representation representation) {
        final LocationStaffings staffings = new LocationStaffings();
        final RootElement root = new RootElement("LocationStaffingList");

        readEmployees(root, staffings);
        readStaffings(root, staffings);

        parseXmlRepresentation(context, root, representation, null);

        return staffings;
    }

    private static void readEmployees(final RootElement root, final LocationStaffings staffings) {
        // Only employee elements nested under availableEmployeeScheduleItems are collected;
        // employee elements anywhere else in the document are not bound.
        final Element available = root.getChild("availableEmployeeScheduleItems");
        final Element employee = available.getChild("employee");
        // Each employee is appended in document order once Employee has finished binding it.
        Employee.bindEmployee(employee, new ElementCallback<Employee>() {
            @Override
            public void onParsed(final Employee emp) {
                staffings.employees.add(emp);
            }
        });
    }

    private static void readStaffings(final RootElement root, final LocationStaffings staffings) {
        // The locationStaffings element itself is bound as a staffing record, and every record
        // reported is appended in document order.
        StaffingRecord.bindStaffingRecord(root.getChild("locationStaffings"),
                new ElementCallback<StaffingRecord>() {
                    @Override
                    public void onParsed(StaffingRecord bean) {
                        staffings.staffings.add(bean);
                    }
                });
    }

    public final static Parcelable.Creator<LocationStaffings> CREATOR = new Parcelable.Creator<LocationStaffings>() {
        @Override
        public LocationStaffings createFromParcel(final Parcel source) {
            return new LocationStaffings(source);
        }

        @Override
        public LocationStaffings[] newArray(final int size) {
            return new LocationStaffings[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Element 0 is the employee list and element 1 the staffing list; the Parcel constructor
        // below depends on this order.
        dest.writeArray(new Object[] { employees, staffings });
    }

    public LocationStaffings(final Parcel source) {
        // Reads with this class's loader so the written list elements can be recreated; the
        // unchecked casts assume the array came from writeToParcel.
        final Object[] data = source.readArray(getClass().getClassLoader());
        employees = (List<Employee>) data[0];
        staffings = (List<StaffingRecord>) data[1];
    }
}
