/*
 * Holds four minute offsets that bound the reminder windows around shift start and shift end. It
 * converts them to and from a JSON object with the same four keys, so toJson output parses back to
 * equal values. isValid reports whether every offset is positive.
 */
package com.pelviza.mobile.android.geotagging.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PunchReminderWindows {
	/**
	 * parse and toJson share these key names, so renaming one changes the stored format in both
	 * directions.
	 */
	static String KEY_SHIFT_START_WIN_START_MINS = "shiftStartWinStartMins";
	static String KEY_SHIFT_START_WIN_END_MINS = "shiftStartWinEndMins";
	static String KEY_SHIFT_END_WIN_START_MINS = "shiftEndWinStartMins";
	static String KEY_SHIFT_END_WIN_END_MINS = "shiftEndWinEndMins";

	private int shiftStartWinStartMins;
	private int shiftStartWinEndMins;
	private int shiftEndWinStartMins;
	private int shiftEndWinEndMins;

	public PunchReminderWindows() {
	}

	public static PunchReminderWindows parse(String jsonString) {
		PunchReminderWindows result = new PunchReminderWindows();

		try {
			// Keys are read in order. If one is missing or not an int, the JSONException is
			// printed and the result keeps the values set so far, with the rest left at 0.
			JSONObject object = new JSONObject(jsonString);
			result.setShiftStartWinStartMins(object.getInt(KEY_SHIFT_START_WIN_START_MINS));
			result.setShiftStartWinEndMins(object.getInt(KEY_SHIFT_START_WIN_END_MINS));
			result.setShiftEndWinStartMins(object.getInt(KEY_SHIFT_END_WIN_START_MINS));
			result.setShiftEndWinEndMins(object.getInt(KEY_SHIFT_END_WIN_END_MINS));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public int getShiftEndWinEndMins() {
		return shiftEndWinEndMins;
	}

	public int getShiftEndWinStartMins() {
		return shiftEndWinStartMins;
	}

	public int getShiftStartWinEndMins() {
		return shiftStartWinEndMins;
	}

	public int getShiftStartWinStartMins() {
		return shiftStartWinStartMins;
	}

	public boolean isValid() {
		// Zero counts as unset, so a parse failure or the -1 configuration default makes the
		// windows invalid.
		return (shiftStartWinStartMins > 0)
			&& (shiftStartWinEndMins > 0)
			&& (shiftEndWinStartMins > 0)
			&& (shiftEndWinEndMins > 0);
	}

	public void setShiftEndWinEndMins(int shiftEndWinEndMins) {
		this.shiftEndWinEndMins = shiftEndWinEndMins;
	}

	public void setShiftEndWinStartMins(int shiftEndWinStartMins) {
		this.shiftEndWinStartMins = shiftEndWinStartMins;
	}

	public void setShiftStartWinEndMins(int shiftStartWinEndMins) {
		this.shiftStartWinEndMins = shiftStartWinEndMins;
	}

	public void setShiftStartWinStartMins(int shiftStartWinStartMins) {
		this.shiftStartWinStartMins = shiftStartWinStartMins;
	}

	public JSONObject toJson() {
		// The object holds exactly the four keys that parse reads.
		JSONObject result = new JSONObject();

		try {
			result.put(KEY_SHIFT_START_WIN_START_MINS, shiftStartWinStartMins);
			result.put(KEY_SHIFT_START_WIN_END_MINS, shiftStartWinEndMins);
			result.put(KEY_SHIFT_END_WIN_START_MINS, shiftEndWinStartMins);
			result.put(KEY_SHIFT_END_WIN_END_MINS, shiftEndWinEndMins);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
