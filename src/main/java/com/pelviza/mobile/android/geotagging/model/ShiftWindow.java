/*
 * Represents a shift as a start and end long and converts lists of shifts to and from JSON shaped
 * as {"shifts":[{"start":..,"end":..}]}. parseList and toShiftsJson are inverses over that shape.
 */
package com.pelviza.mobile.android.geotagging.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftWindow {
	static final String KEY_SHIFTS = "shifts";
	static final String KEY_START = "start";
	static final String KEY_END = "end";

	private long start;
	private long end;

	public ShiftWindow() {
	}

	public static List<ShiftWindow> parseList(String jsonString) {
		List<ShiftWindow> result = new ArrayList<ShiftWindow>();

		try {
			// On a malformed string, a missing shifts array or a bad item, the error is printed
			// and the windows parsed before it are returned; an empty list means nothing was read.
			JSONObject object = new JSONObject(jsonString);
			JSONArray shifts = object.getJSONArray(KEY_SHIFTS);
			for (int i=0; i<shifts.length(); i++) {
				JSONObject item = shifts.getJSONObject(i);
				ShiftWindow window = new ShiftWindow();
				window.setStart(item.getLong(KEY_START));
				window.setEnd(item.getLong(KEY_END));
				result.add(window);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * shiftWindows must be non-null. Order is kept, and an empty list gives {"shifts":[]}.
	 */
	public static JSONObject toShiftsJson(List<ShiftWindow> shiftWindows) {
		JSONObject result = new JSONObject();

		try {
			JSONArray array = new JSONArray();

			for (int i=0; i<shiftWindows.size(); i++) {
				ShiftWindow shiftWindow = shiftWindows.get(i);
				array.put(shiftWindow.toJson());
			}

			result.put(KEY_SHIFTS, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public long getEnd() {
		return end;
	}

	public long getStart() {
		return start;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public JSONObject toJson() {
		// Values are written as JSON numbers, which getLong in parseList reads back.
		JSONObject result = new JSONObject();
		try {
			result.put(KEY_START, this.start);
			result.put(KEY_END, this.end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
