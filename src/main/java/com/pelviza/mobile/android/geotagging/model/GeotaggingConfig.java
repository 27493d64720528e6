/*
 * Turns a flat multi-value map of server settings into typed geotagging configuration: server
 * time, four punch reminder window offsets, known places and shift boundaries. load must run
 * before the getters, which otherwise return null or 0, and each load replaces all four values.
 * Missing keys fall back to 0, -1 or empty lists, while malformed values throw out of load.
 */
package com.pelviza.mobile.android.geotagging.model;

import com.pelviza.mobile.android.bean.MultiValueMap;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;

import java.util.ArrayList;
import java.util.List;

public class GeotaggingConfig {
	public static final String KEY_BEGIN_WINDOW_BEGIN = "global.mobile.punchreminders.shift.begin.window.begin";
	public static final String KEY_BEGIN_WINDOW_END = "global.mobile.punchreminders.shift.begin.window.end";
	public static final String KEY_END_WINDOW_BEGIN = "global.mobile.punchreminders.shift.end.window.begin";
	public static final String KEY_END_WINDOW_END = "global.mobile.punchreminders.shift.end.window.end";
	public static final String KEY_SERVER_TIME = "geolocation.current.server.time";
	public static final String KEY_SHIFT_BOUNDARIES = "shift_boundaries";
	public static final String KEY_KNOWN_PLACE = "geolocation.known.place";

	private List<KnownPlace> knownPlaces;
	private long serverTime;
	private PunchReminderWindows windows;
	private List<ShiftWindow> shiftBoundaries;

	/**
	 * Builds a fixed list of two places with hard-coded coordinates, radii and tolerances.
	 */
	private List<KnownPlace> defaultKnownPlaces() {
		ArrayList<KnownPlace> result = new ArrayList<KnownPlace>();

		KnownPlace firstPlace = new KnownPlace();
		firstPlace.id = "1";
		firstPlace.name = "Main Office";
		firstPlace.description = "Green Side Door by kitchen";
		firstPlace.latitude = 42.594101d;
		firstPlace.longitude = -71.318949d;
		firstPlace.contextRadius = 120.000000f;
		firstPlace.faultTolerance = 1.0f;
		firstPlace.punchRadius = 10.0f;

		result.add(firstPlace);

		KnownPlace secondPlace = new KnownPlace();
		secondPlace.id = "4";
		secondPlace.name = "Sample Home - Office";
		secondPlace.description = "100 Example Drive";
		secondPlace.latitude = 42.453983;
		secondPlace.longitude = -71.533220d;
		secondPlace.contextRadius = 3.000000f;
		secondPlace.faultTolerance = 11.0f;
		secondPlace.punchRadius = 10.0f;

		result.add(secondPlace);

		return result;
	}

	private String getStringOrDefault(MultiValueMap geoValues, String key, String defaultValue) {
		// first returns the first value stored under the key; null means the key is absent, so the
		// default is used.
		String configValue = geoValues.first(key);
		return (configValue != null) ? configValue : defaultValue;
	}

	private List<KnownPlace> parseKnownPlaces(MultiValueMap geoValues) {
		List<KnownPlace> places = new ArrayList<KnownPlace>();

		// Each value under the key is one JSON-encoded place; the result keeps the map's order and
		// any duplicates.
		List<String> knownPlaces = geoValues.getAll(KEY_KNOWN_PLACE);
		for (String item:knownPlaces) {
			KnownPlace place = KnownPlace.fromJsonString(item);
			places.add(place);
		}

		return places;
	}

	private long parseServerTime(MultiValueMap geoValues) {
		String serverTime = geoValues.first(KEY_SERVER_TIME);
		// An absent key gives 0; a non-numeric value throws NumberFormatException.
		return (serverTime != null) ? Long.parseLong(serverTime) : 0;
	}

	private List<ShiftWindow> parseShiftBoundaries(MultiValueMap geoValues) {
		List<ShiftWindow> window = new ArrayList<ShiftWindow>();
		// Each value is "start,end", so "1000,2000" gives start 1000 and end 2000. A value without
		// a comma throws ArrayIndexOutOfBoundsException, and any parts after the second are
		// ignored.
		List<String> list = geoValues.getAll(KEY_SHIFT_BOUNDARIES);
		for (String item:list) {
			String[] components = item.split(",");
			long start = Long.parseLong(components[0]);
			long end = Long.parseLong(components[1]);

			ShiftWindow shift = new ShiftWindow();
			shift.setStart(start); shift.setEnd(end);
			window.add(shift);
		}

		return window;
	}

	private PunchReminderWindows parseWindows(MultiValueMap geoValues) {
		PunchReminderWindows result = new PunchReminderWindows();

		// A missing key becomes -1, which fails PunchReminderWindows.isValid because it needs
		// every value above zero.
		String value = getStringOrDefault(geoValues, KEY_BEGIN_WINDOW_BEGIN, "-1");
		result.setShiftStartWinStartMins(Integer.parseInt(value));

		value = getStringOrDefault(geoValues, KEY_BEGIN_WINDOW_END, "-1");
		result.setShiftStartWinEndMins(Integer.parseInt(value));

		value = getStringOrDefault(geoValues, KEY_END_WINDOW_BEGIN, "-1");
		result.setShiftEndWinStartMins(Integer.parseInt(value));

		value = getStringOrDefault(geoValues, KEY_END_WINDOW_END, "-1");
		result.setShiftEndWinEndMins(Integer.parseInt(value));

		return result;
	}

	public List<KnownPlace> getKnownPlaces() {
		return knownPlaces;
	}

	public long getServerTime() {
		return serverTime;
	}

	public List<ShiftWindow> getShiftBoundaries() {
		return shiftBoundaries;
	}

	public PunchReminderWindows getWindows() {
		return windows;
	}

	public void load(MultiValueMap geoValues) {
		// A null map is treated as empty, giving server time 0, all windows -1 and empty lists.
		if (geoValues == null) {
			geoValues = new MultiValueMap();
		}
		serverTime = parseServerTime(geoValues);
		windows = parseWindows(geoValues);
		knownPlaces = parseKnownPlaces(geoValues);
		shiftBoundaries = parseShiftBoundaries(geoValues);
	}
}
