/*
 * Reads a LocationStaffingList XML document into two lists, available employees and location
 * staffing entries, and carries them across Parcels. create binds SAX listeners to a new root
 * element before parse runs, and each listener appends a finished object to the matching list of
 * the new instance. The Parcel constructor reads back the two lists from one array, in the order
 * writeToParcel writes them.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.xml.Employee;
import com.pelviza.mobile.android.bean.xml.LocationStaffingInfo;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;

public class LocationStaffingList extends ABean {
	public List<Employee> availableEmployeeList = new ArrayList<Employee>();
	public List<LocationStaffingInfo> locationStaffingInfoList = new ArrayList<LocationStaffingInfo>();

	public static LocationStaffingList create(final Context context, final Representation representation) {
		LocationStaffingList instance = new LocationStaffingList();
		RootElement root = new RootElement("LocationStaffingList");
		// Listeners must be bound before parse, because parse streams the document through
		// whatever is attached to the root.
		pullEmployeeXml(root, instance);
		pullLocationStaffingInfoXml(root, instance);
		parse(context, root, representation, null);
		return instance;
	}

	private static void pullLocationStaffingInfoXml(RootElement root, final LocationStaffingList locationStaffingList) {
		// Entries under the locationStaffings child are appended in document order as each object
		// finishes.
		Element e = root.getChild("locationStaffings");
		LocationStaffingInfo.pullXML(e, new XmlBean.StartEndListener<LocationStaffingInfo>(){

			@Override
			public void end(LocationStaffingInfo object) {
				locationStaffingList.locationStaffingInfoList.add(object);
				
			}

		});
		
	}

	private static void pullEmployeeXml(RootElement root, final LocationStaffingList instance) {
		Element sitem = root.getChild("availableEmployeeScheduleItems");
		// Only employee elements nested under availableEmployeeScheduleItems are bound, and each
		// completed one is appended in document order.
		Element scheduleElem = sitem.getChild("employee");
		Employee.bindEmployee(scheduleElem, new XmlBean.StartEndListener<Employee>(){
			@Override
			public void end(Employee object) {
				instance.availableEmployeeList.add(object);
			}});
	}

	public static final Parcelable.Creator<LocationStaffingList> CREATOR = new Parcelable.Creator<LocationStaffingList>() {
		public LocationStaffingList createFromParcel(Parcel in) {
			return new LocationStaffingList(in);
		}

		public LocationStaffingList[] newArray(int size) {
			return new LocationStaffingList[size];
		}
	};

	public LocationStaffingList() {
	}

	public LocationStaffingList(Parcel p) {
		// Index 0 holds the employees and index 1 the staffing entries, matching the array that
		// writeToParcel builds.
		Object[] arrayObj = p.readArray(this.getClass().getClassLoader());
		availableEmployeeList = (List<Employee>)arrayObj[0];
		locationStaffingInfoList = (List<LocationStaffingInfo>)arrayObj[1] ;
	}

	public void writeToParcel(Parcel out, int flags) {
		Object[] arrayObj = new Object[] { availableEmployeeList, locationStaffingInfoList };
		out.writeArray(arrayObj);
	}
}
