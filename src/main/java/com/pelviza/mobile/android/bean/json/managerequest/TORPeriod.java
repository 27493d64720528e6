package com.pelviza.mobile.android.bean.json.managerequest;

import com.pelviza.mobile.android.bean.TimeOffRequestList;
import com.pelviza.mobile.android.bean.TimeOffRequestPeriod;

import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean for managing JSON time off request period
 *
 */
public class TORPeriod {
	private final String START_DATE = "startDate";
	private final String END_DATE = "endDate";

	/**
	 * Default constructor
	 */
	public TORPeriod() {
	}

	/**
	 * Parse and create {@link TimeOffRequestList} from json
	 *
	 * @param jsonObj Json object
	 * @return the created time off request list
	 */
	public TimeOffRequestList parseTimeOffRequestPeriods(JSONObject jsonObj) throws JSONException {
		// The result always holds exactly one period. A missing startDate or endDate key throws
		// JSONException.
		TimeOffRequestList timeOffRequestList = new TimeOffRequestList();
		ArrayList<TimeOffRequestPeriod> timeOffRequestPeriodList = new ArrayList<TimeOffRequestPeriod>();
		TimeOffRequestPeriod  timeOffRequestPeriod = new TimeOffRequestPeriod();
		String startDate = jsonObj.getString(START_DATE);
		// LocalDate(String) expects ISO date text and throws IllegalArgumentException for anything
		// else.
		timeOffRequestPeriod.startDate = new LocalDate(startDate);
		String endDate = jsonObj.getString(END_DATE);
		timeOffRequestPeriod.endDate = new LocalDate(endDate);
		
		timeOffRequestPeriodList.add(timeOffRequestPeriod);
		timeOffRequestList.torPeriods = timeOffRequestPeriodList;
		return timeOffRequestList;
	}

}
