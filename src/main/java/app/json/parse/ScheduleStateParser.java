/*
 * Reads a JSON array of request-state records into instances of this class, each carrying the
 * request's id, subtype, type, current state and allowed next states. Elements are added in array
 * order, and any missing key or unrecognised value aborts the whole call with an exception.
 */
package app.json.parse;

import com.pelviza.mobile.android.bean.json.ess.EssShiftRequest;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for ScheduleState data
 */
public class ScheduleStateParser extends EssShiftRequest {

	private final String subtypeKey = "subtype";

	private final String stateIdKey = "stateID";

	private final String nextStatesKey = "nextAvailableStates";

	private final String stateTextKey = "stateText";

	/**
	 * Parses the states from the json, and returns a list of EssShiftRequests with the state field set
	 */
	public List<ScheduleStateParser> parseStates(JSONArray data) throws JSONException {

		ArrayList<ScheduleStateParser> results = new ArrayList<ScheduleStateParser>();
		for (int i = 0; i < data.length(); i++) {
			ScheduleStateParser shift = new ScheduleStateParser();
			JSONObject dataObj = data.getJSONObject(i);
			shift.shiftRequestId = dataObj.getString("id");
			shift.subTypeName = dataObj.getString(subtypeKey);
			// valueOf throws IllegalArgumentException unless type exactly matches a TimeOffSymbol
			// constant name.
			shift.requestType = TimeOffType.TimeOffSymbol.valueOf(dataObj.getString("type"));

			// display text, read but not used
			dataObj.getString(stateTextKey);
			// numeric state id
			String stateIdNum = dataObj.getString(stateIdKey);

			// map the numeric state id to its state code
			shift.state = RequestState.RequestStateCode.fromCode(Integer.parseInt(stateIdNum));

			// setup RequestState based on the fromCode int conversion
			RequestState thisState = new RequestState();
			// The numeric text is used twice: converted to a code for symbolicId and kept verbatim
			// in the IdValue. A stateID of "3" yields fromCode(3) and an IdValue of "3".
			shift.stateRecord = thisState;
			shift.stateRecord.symbolicId = shift.state;
			shift.stateRecord.id = new IdValue(stateIdNum);

			JSONArray nextValidStates = dataObj.getJSONArray(nextStatesKey);
			// Each next state needs an id object holding its own id string, plus a symbolicId that
			// names a RequestStateCode constant. An empty array leaves nextValidStates untouched.
			if (nextValidStates != null && nextValidStates.length() > 0) {
				ArrayList<RequestState> stateList = new ArrayList<RequestState>();
				for (int j = 0; j < nextValidStates.length(); j++) {
					JSONObject nextStateObj = nextValidStates.getJSONObject(j);
					JSONObject idObj = nextStateObj.getJSONObject("id");
					String symbolicId = nextStateObj.getString("symbolicId");
					// name is not kept, but this call still makes it a required key.
					nextStateObj.getString("name");

					RequestState nextState = new RequestState();
					String stateId = idObj.getString("id");
					nextState.symbolicId = RequestState.RequestStateCode.valueOf(symbolicId);
					nextState.id = new IdValue(stateId);
					stateList.add(nextState);
				}
				shift.nextValidStates = stateList;
			}
			results.add(shift);
		}

		return results;
	}
}
