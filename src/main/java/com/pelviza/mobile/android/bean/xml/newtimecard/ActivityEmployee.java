/*
 * Reads an employee's status type, manager flag and numeric id from a TimecardView document and
 * carries them across Android components as a Parcel. create builds the element path TimecardView
 * to Timecard to ActivityEmployee, lets pullXML attach field handlers to it, collects each
 * finished bean through a listener and hands the tree to ABean.parse. The Parcel constructor and
 * writeToParcel exchange the three fields as one Object array in a fixed order.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;

public class ActivityEmployee extends XmlBean implements Parcelable {

	public static final String	TIMECARD_VIEW						= "TimecardView";
	public static final String	TIME_CARD                           = "Timecard";
	public static final String	ACTIVITY_EMPOLYEE					= "ActivityEmployee";
	public static final String	STATUS_TYPE					    	= "statusType";
	public static final String	IS_MANAGER						    = "isManager";
	public static final String	EMP_ID				            	= "employeeId";

	public String	statusType;
	public boolean	isManager;
	public long	    employeeId;

	public int describeContents() {
		return 0;
	}

	/**
	 * The order here (statusType, isManager, employeeId) must match the indices the Parcel
	 * constructor reads; the boolean and long are boxed to Boolean and Long.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		List<Object> valuesToParcel = new ArrayList<Object>();
		valuesToParcel.add(this.statusType);
		valuesToParcel.add(this.isManager);
		valuesToParcel.add(this.employeeId);
		dest.writeArray(valuesToParcel.toArray(new Object[valuesToParcel.size()]));
	}
	
	public ActivityEmployee() {}
	
	public ActivityEmployee(Parcel in) {
		Object[] valuesToParcel = in.readArray(this.getClass().getClassLoader());
		this.statusType = (String) valuesToParcel[0];
		this.isManager = (Boolean) valuesToParcel[1];
		this.employeeId = (Long) valuesToParcel[2];
	}
	
	/**
	 * Passes no XML string, so only the Representation branch of the parser is used, and a null
	 * rep leads to a null result.
	 */
	public static ActivityEmployee create(Context context, Representation rep) {
		return createFromXMLParsing(context, rep, null);
	}

	private static ActivityEmployee createFromXMLParsing(Context context, Representation rep, String xmlStr) {
		final List<ActivityEmployee> result = new ArrayList<ActivityEmployee>();
		
		// try to create a root element first
		RootElement root = new RootElement(TIMECARD_VIEW);
		
		// the employee element inside the timecard
		Element timeCardAct = root.getChild(TIME_CARD)
											.getChild(ACTIVITY_EMPOLYEE);
		
		pullXML(timeCardAct, new StartEndListener<ActivityEmployee>() {

			// Collects each completed employee bean; only the first one collected is returned
			// below.
			public void end(ActivityEmployee body) {
				result.add(body);
			}
		});
		
		boolean createOrNot = false;
		try {
			if (rep != null) {
				createOrNot = ABean.parse(context, root, rep, null);
			} else if (xmlStr != null) {
				createOrNot = ABean.parse(context, root, xmlStr, null);
			}
		} catch (Exception e) {
			// Any parsing exception is printed and turned into a null result instead of being
			// propagated.
			e.printStackTrace();
			return null;
		}
		
		if (!createOrNot) {
			return null;
		}
		
		// Returns only the first employee when the document holds several, and null when nothing
		// matched the path.
		if (result != null && result.size() > 0) {
			return result.get(0);
		}

		return null;
	}
	
	public static List<ActivityEmployee> pullXML(Element root,
			StartEndListener<ActivityEmployee> listener) {
		if (root == null) {
			return null;
		}
		
		final com.pelviza.mobile.android.bean.xml.Context<ActivityEmployee> context = createContext(ActivityEmployee.class, root, listener);
		
		root.getChild(STATUS_TYPE).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				context.currentContext().statusType = body;
			}
		});
		
		root.getChild(IS_MANAGER).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// Empty or missing text leaves isManager at its current value instead of forcing
				// it to false.
				if (body == null || body.isEmpty()) {
					return;
				}
				
				try {
					context.currentContext().isManager = Boolean.valueOf(body);
				} catch (NumberFormatException e) {
					AppLog.error("KronosMobile", e.toString());
				}
			}
		});
		
		// The id is read from a nested value element; for example, an employeeId holding a value
		// of 42 parses to 42L.
		root.getChild(EMP_ID).getChild("value").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				try {
				    // Non-numeric text such as "abc" throws here and is only logged, so employeeId
				    // stays unchanged.
				    context.currentContext().employeeId = Long.parseLong(body);
				} catch (NumberFormatException e) {
					AppLog.error("KronosMobile", e.toString());
				}
			}
		});
		
		return context;
	}

	public static Parcelable.Creator<ActivityEmployee> CREATOR = new Parcelable.Creator<ActivityEmployee>() {
		public ActivityEmployee createFromParcel(Parcel in) {
			return new ActivityEmployee(in);
		}

		public ActivityEmployee[] newArray(int size) {
			return new ActivityEmployee[size];
		}
	};
}
