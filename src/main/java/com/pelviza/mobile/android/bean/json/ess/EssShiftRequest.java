/*
 * Parses a JSON response that holds shift-to-cover requests and swap-shift requests into one flat
 * list of request objects. loadRequests reads each named section and passes its array to
 * parseRequestArray. That method builds one new object per entry, with its id, state, sub-type
 * name and request type, plus the next valid states when any are present. The instance only acts
 * as the parser; the returned objects are separate instances. A missing member raises
 * JSONException, and an unrecognised symbolic name makes valueOf throw IllegalArgumentException.
 */
package com.pelviza.mobile.android.bean.json.ess;

import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EssShiftRequest {
    public String shiftRequestId;
    public String subTypeName;
    public RequestState.RequestStateCode state;
    public RequestState stateRecord;
    public List<RequestState> nextValidStates;
    public TimeOffType.TimeOffSymbol requestType;
    protected final String idKey = "id";
    protected final String typeKey = "type";
    private final String subTypeKey = "subType";
    private final String nameKey = "name";
    private final String requestTypeKey = "requestType";
    private final String symbolicIdKey = "symbolicId";
    private final String stateKey = "state";
    private final String nextValidStatesKey = "nextValidStates";
    protected final String itemIdKey = "id";
    protected final String itemSymbolicIdKey = "symbolicId";
    protected final String itemNameKey = "name";
    private final String shiftToCoverKey = "shiftToCoverRequests";
    private final String swapShiftKey = "swapShiftRequests";

    /**
     * Appends to the given list rather than replacing it, so both sections end up in one list in
     * call order.
     */
    private void parseRequestArray(JSONArray array, List<EssShiftRequest> items) throws JSONException {
        EssShiftRequest essShiftRequest = null;
        for (int i = 0; i < array.length(); i++) {
            essShiftRequest = new EssShiftRequest();
            JSONObject jsonObject = array.getJSONObject(i);
            essShiftRequest.shiftRequestId = jsonObject.getJSONObject(this.idKey).getString("id");
            // The state arrives as a numeric code nested under state.id.id and is turned into an
            // enum by fromCode. stateRecord then carries only that symbolic id; its IdValue is
            // never set.
            essShiftRequest.state = RequestState.RequestStateCode.fromCode(jsonObject.getJSONObject(this.stateKey).getJSONObject(this.idKey).getInt("id"));
            essShiftRequest.stateRecord = new RequestState();
            essShiftRequest.stateRecord.symbolicId = essShiftRequest.state;
            JSONObject subType = jsonObject.getJSONObject(this.subTypeKey);
            essShiftRequest.subTypeName = subType.getString(this.nameKey);
            // The request type must match a TimeOffSymbol constant name exactly, taken from
            // subType.requestType.symbolicId.
            essShiftRequest.requestType = TimeOffType.TimeOffSymbol.valueOf(subType.getJSONObject(this.requestTypeKey).getString(this.symbolicIdKey));
            JSONArray nextStates = jsonObject.getJSONArray(this.nextValidStatesKey);
            // An empty array leaves nextValidStates null rather than an empty list, so callers
            // need a null check.
            if (nextStates != null && nextStates.length() > 0) {
                List<RequestState> itemList = new ArrayList();
                for (int j = 0; j < nextStates.length(); j++) {
                    JSONObject newItem = nextStates.getJSONObject(j);
                    JSONObject idItem = newItem.getJSONObject(this.idKey);
                    String nextState = newItem.getString(this.symbolicIdKey);
                    RequestState item = new RequestState();
                    // Each next state keeps two things: its symbolic name, matched exactly to a
                    // RequestStateCode constant, and its raw id string wrapped in IdValue.
                    String value = idItem.getString("id");
                    item.symbolicId = RequestState.RequestStateCode.valueOf(nextState);
                    item.id = new IdValue(value);
                    itemList.add(item);
                }
                essShiftRequest.nextValidStates = itemList;
            }
            items.add(essShiftRequest);
        }
    }

    public List<EssShiftRequest> loadRequests(JSONObject jsonobject) throws JSONException {
        ArrayList<EssShiftRequest> items = new ArrayList();
        // Shift-to-cover requests are parsed first, so they come before swap-shift requests in the
        // result. Each section is an object whose array sits under the same key, as in
        // {"swapShiftRequests":{"swapShiftRequests":[...]}}.
        parseRequestArray(jsonobject.getJSONObject(this.shiftToCoverKey).getJSONArray(this.shiftToCoverKey), items);
        parseRequestArray(jsonobject.getJSONObject(this.swapShiftKey).getJSONArray(this.swapShiftKey), items);
        return items;
    }
}
