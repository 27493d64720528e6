/*
 * Turns a JSON array of time-off requests into a list of new TimeOffRequest objects, one per
 * element and in the same order. The instance it is called on only acts as a parser, and its own
 * fields are not set. Each element's type, numeric state ID and next-state symbolic IDs are mapped
 * onto enums. Any missing key or wrong value type aborts the whole parse with an exception.
 */
package com.pelviza.mobile.android.bean.json.managerequest;

import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean for managing JSON time off requests
 *
 */
public class TimeOffRequest {
	/**
	 * These public fields are filled only by parseTimeOffRequests on the objects it returns.
	 */
	public String id;
	public String empName;
	public String subTypeName;
	public TimeOffType.TimeOffSymbol requestType;
	public RequestState.RequestStateCode state;
	public RequestState currentState;
	public List<RequestState> nextValidStates;
	
	/* Request Data Fields */
	private final String ID = "id";
	private final String TYPE = "type";
	private final String SUB_TYPE = "subtype";
	private final String TYPE_ID = "typeId";
	private final String REQUEST_DATE = "requestDate";
	private final String EMP_NAME = "employeeName";
	private final String CREATED_DATE = "createdDate";
	private final String STATE_ID = "stateID";
	private final String NEXT_AVAILABLE_STATES = "nextAvailableStates";
	/**
	 * The same "id" key is used at two levels: first to reach a nested object, then to read the
	 * string inside it, as in {"id":{"id":"3"}}.
	 */
	private final String NEXT_AVAILABLE_STATE_ID = "id";
	private final String NEXT_AVAILABLE_STATE_SYMBOLIC_ID = "symbolicId";
	private final String NEXT_AVAILABLE_STATE_NAME = "name";
	/* Request State Fields */
	private final String STATE_TEXT = "stateText";
	
	/**
	 * Default constructor
	 */
	public TimeOffRequest() {
	}
	
	/**
	 * Parse the Json array into list of TimeOffRequest
	 * @param jsonArray
	 * @return the parsed list
	 * @throws JSONException
	 */
	public List<TimeOffRequest> parseTimeOffRequests(JSONArray jsonArray) throws JSONException {
		ArrayList<TimeOffRequest> listOfRequests = new ArrayList<TimeOffRequest>();
		TimeOffRequest timeOffRequest;
		for (int i = 0; i < jsonArray.length(); i++){
			timeOffRequest = new TimeOffRequest();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			timeOffRequest.id = jsonObject.getString(ID);
			timeOffRequest.empName = jsonObject.getString(EMP_NAME);
			timeOffRequest.subTypeName = jsonObject.getString(SUB_TYPE);

			String type = jsonObject.getString(TYPE);
			// Enum valueOf needs an exact, case-sensitive match of the constant name, or it throws
			// IllegalArgumentException.
			timeOffRequest.requestType = TimeOffType.TimeOffSymbol.valueOf(type);
			String stateText = jsonObject.getString(STATE_TEXT);
			String stateID = jsonObject.getString(STATE_ID);
			// The state ID arrives as a string. A non-numeric value such as "abc" throws
			// NumberFormatException here.
			timeOffRequest.state = RequestState.RequestStateCode.fromCode(Integer.parseInt(stateID));
			timeOffRequest.currentState = new RequestState();
			timeOffRequest.currentState.symbolicId = timeOffRequest.state;
			// The current state keeps both the enum code and the raw ID string.
			timeOffRequest.currentState.id = new IdValue(stateID);
			
			JSONArray nextAvailableStates = jsonObject.getJSONArray(NEXT_AVAILABLE_STATES);
			// If the array is empty, nextValidStates stays null instead of becoming an empty list,
			// so callers must check for null.
			if (nextAvailableStates != null && nextAvailableStates.length() > 0) {
				ArrayList<RequestState> nextValidStates = new ArrayList<RequestState>();
				for (int j =0 ; j < nextAvailableStates.length(); j++)
				{
					JSONObject nextAvailableState = nextAvailableStates.getJSONObject(j);
					JSONObject nextAvailableStateIDRoot = nextAvailableState.getJSONObject(NEXT_AVAILABLE_STATE_ID);
					String nextAvailableStateSymbolicID = nextAvailableState.getString(NEXT_AVAILABLE_STATE_SYMBOLIC_ID);
					String nextAvailableStateName = nextAvailableState.getString(NEXT_AVAILABLE_STATE_NAME);
					RequestState requestState = new RequestState();
					String nextAvailableStateID = nextAvailableStateIDRoot.getString(NEXT_AVAILABLE_STATE_ID);
					requestState.symbolicId = RequestState.RequestStateCode.valueOf(nextAvailableStateSymbolicID);
					requestState.id = new IdValue(nextAvailableStateID);
					nextValidStates.add(requestState);
				}
				timeOffRequest.nextValidStates = nextValidStates;
			}
			
			listOfRequests.add(timeOffRequest);
		}
		return listOfRequests;
	}

}
