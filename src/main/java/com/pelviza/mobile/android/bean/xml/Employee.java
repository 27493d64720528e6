/*
 * Binds the employeeId, fullName and primaryJob children of an employee element into Employee
 * beans, and moves them through a Parcel. bindEmployee gets the list from bindBean and hands it to
 * two helpers. Their listeners write into list.head(), so the employee being parsed must be at
 * index 0 whenever one of those children ends. writeEmployeeId serializes only the id, wrapped in
 * an employeeId tag, and writes nothing when the id is null.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class Employee extends XmlBean implements Serializable, Parcelable {

	private static final long	serialVersionUID	= 1L;

	public enum EmployeeType {
		Employee;
		public static enum PrimaryJobField {
			primaryJob
		}

		/**
		 * Each constant carries the single PrimaryJobField value, primaryJob.
		 */
		public final PrimaryJobField	field	= PrimaryJobField.primaryJob;
	}

	public static final String	EMPLOYEEID			= "employeeId";

	public IdValue		employeeId;
	public String		fullName;
	public PathEntry	primaryJob;
	

	public Employee(Parcel p) {
		// Reads the three slots in the order writeToParcel wrote them: id, full name, primary job;
		// reordering either side breaks unparcelling.
		Object[] data = p.readArray(getClass().getClassLoader());
		int i = 0;
		employeeId = (IdValue) data[i++];
		fullName = (String) data[i++];
		primaryJob =(PathEntry) data[i++];
	}

	private static void bindIdAndName(Element parentElement, final BeanList<Employee> employees) {

		Element employeeIdElement = parentElement.getChild(EMPLOYEEID);
		IdValue.bindIdValue(employeeIdElement, new ElementCallback<IdValue>() {

			@Override
			public void onParsed(IdValue idValue) {
				employees.head().employeeId = idValue;
			}
		});

		Element elementName = parentElement.getChild("fullName");
		elementName.setEndTextElementListener(new EndTextElementListener() {
			public void end(String finalBody) {
				// The full name is stored as received, without trimming.
				employees.head().fullName = finalBody;
			}
		});
	}

	private static void bindPrimaryJob(Element parentElement, final BeanList<Employee> employees) {
		Element primaryJobElement = parentElement.getChild("primaryJob");
		// The primary job comes from the primaryJob child, parsed by PathEntry.
		PathEntry.bindElements(primaryJobElement, new ElementCallback<PathEntry>() {
			public void onParsed(PathEntry primaryJobEntry) {
				employees.head().primaryJob = primaryJobEntry;
			}
		});

	}

	public static BeanList<Employee> bindEmployee(Element employeePunchDataItemElement, ElementCallback<Employee> callback) {
		final BeanList<Employee> employees = bindBean(Employee.class, employeePunchDataItemElement, callback);

		bindIdAndName(employeePunchDataItemElement, employees);
		bindPrimaryJob(employeePunchDataItemElement, employees);

		return employees;
	}
	
	public void writeEmployeeId(XmlSerializer xmlSerializer) throws Exception {
		if (this.employeeId != null) {
			xmlSerializer.startTag(null, EMPLOYEEID);
			this.employeeId.serialize(xmlSerializer);
			xmlSerializer.endTag(null, EMPLOYEEID);
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(new Object[] { employeeId, fullName, primaryJob });
	}

	public static final Creator<Employee>	CREATOR	= new Creator<Employee>() {

														@Override
														public Employee createFromParcel(Parcel source) {
															return new Employee(source);
														}

														@Override
														public Employee[] newArray(int size) {
															return new Employee[size];
														}
													};
													
	public Employee() {
	}												
													}
