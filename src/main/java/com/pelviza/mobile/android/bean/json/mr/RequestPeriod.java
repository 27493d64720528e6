/*
 * Builds a time-off request list that holds exactly one period, taken from the startDate and
 * endDate strings of a single JSON object.
 */
package com.pelviza.mobile.android.bean.json.mr;

import com.pelviza.mobile.android.bean.TimeOffRequestList;
import com.pelviza.mobile.android.bean.TimeOffRequestPeriod;

import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPeriod {

    private final String START_DATE = "startDate";
    private final String END_DATE = "endDate";

    public TimeOffRequestList parseTimeOffRequestPeriods(JSONObject requestPeriodsJson) throws JSONException {
        TimeOffRequestList timeOffRequestList = new TimeOffRequestList();

        ArrayList<TimeOffRequestPeriod> timeOffRequestPeriods = new ArrayList<TimeOffRequestPeriod>();
        TimeOffRequestPeriod requestPeriod = new TimeOffRequestPeriod();
        String startDate = requestPeriodsJson.getString(START_DATE);
        // Joda parses the text as an ISO-8601 date; text in another format throws
        // IllegalArgumentException, not JSONException.
        requestPeriod.startDate = new LocalDate(startDate);
        String endDate = requestPeriodsJson.getString(END_DATE);
        requestPeriod.endDate = new LocalDate(endDate);
        timeOffRequestPeriods.add(requestPeriod);
        // The list always has one element, whatever else the JSON object contains.
        timeOffRequestList.torPeriods = timeOffRequestPeriods;

        return timeOffRequestList;
    }
}
