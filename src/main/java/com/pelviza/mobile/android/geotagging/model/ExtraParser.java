/*
 * Turns a generic Extras bag of string values into typed geotagging settings: a tracking window, a
 * list of shift windows, known places and a server time. parse() must be called before the
 * getters, which otherwise return null or 0, and each call replaces all four results.
 * Number-format errors from the conversions are not caught here and reach the caller of parse().
 */
package com.pelviza.mobile.android.geotagging.model;

import com.pelviza.mobile.android.bean.Extras;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple helper class to map the generic Extras to helpful
 * objects.
 */
public class ExtraParser {

	public static final String EXTRA_KEY_KNOWN_PLACE = "geolocation.known.place";
	public static final String EXTRA_KEY_WIN_START_START = "global.mobile.punchreminders.shift.begin.window.begin";
	public static final String EXTRA_KEY_WIN_START_END = "global.mobile.punchreminders.shift.begin.window.end";
	public static final String EXTRA_KEY_WIN_END_START = "global.mobile.punchreminders.shift.end.window.begin";
	public static final String EXTRA_KEY_WIN_END_END = "global.mobile.punchreminders.shift.end.window.end";
    public static final String EXTRA_KEY_SHIFT_BOUNDARY = "shift_boundaries";
    public static final String EXTRA_KEY_SERVER_TIME = "geolocation.current.server.time";
    
    private TrackingWindow trackingWindow;
    private List<ShiftWindow> shifts;
    private List<KnownPlace> knownPlaces;
    private long serverTime;
    
	/**
	 * A null bag is replaced by an empty one, so the server time falls back to 0 and all tracking
	 * window minutes fall back to -1.
	 */
	public void parse(Extras extras){
	    if(extras == null){
	        extras = new Extras();
	    }
	    
	    serverTime = parseServerTime(extras);
		this.trackingWindow = parseTrackingWindow(extras);
		this.knownPlaces = parseKnownPlaces(extras);
		this.shifts = parseShifts(extras);
	}
	
	private List<KnownPlace> addFakeKnownPlacesToMakeEricsLifeEasier(){
        List<KnownPlace> newList = new ArrayList<KnownPlace>();

        KnownPlace kp = new KnownPlace();
        kp.id = "1";
        kp.name = "Headquarters Building";
        kp.description = "Green Side Door by kitchen";
        kp.latitude =       42.594101;
        kp.longitude = -71.318949;
        kp.contextRadius = 120.0f;
        kp.faultTolerance = 1f;
        kp.punchRadius = 10.0f;
        newList.add(kp);

        KnownPlace kp2 = new KnownPlace();
        kp2.id = "4";
        kp2.name = "Test House - Office";
        kp2.description = "Sample Street Springfield";
        kp2.latitude = 42.453983d;
        kp2.longitude = -71.533220d;
        kp2.contextRadius = 3.0f;
        kp2.faultTolerance = 11.0f;
        kp2.punchRadius = 10.0f;
        newList.add(kp2);

        return newList;
    }

	/**
	 * Each value stored under the known-place key is one JSON string, converted into one
	 * KnownPlace in the same order.
	 */
	private List<KnownPlace> parseKnownPlaces(Extras extras){
		List<KnownPlace> newList = new ArrayList<KnownPlace>();
		List<String> knownPlaceJSONStrings = extras.getExtras(EXTRA_KEY_KNOWN_PLACE);
		for(String curKPStr : knownPlaceJSONStrings){
			KnownPlace curKnownPlace = KnownPlace.fromJsonString(curKPStr);
			newList.add(curKnownPlace);
		}

		return newList;
	}


    /**
     * Each shift boundary value is a start,end pair of longs; for example, "1000,2000" becomes a
     * ShiftWindow with start 1000 and end 2000. Parts after the second are ignored. A value
     * without a comma throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
     * NumberFormatException.
     */
    private List<ShiftWindow> parseShifts(Extras extras){
        List<ShiftWindow> newList = new ArrayList<ShiftWindow>();
        List<String> shiftBoundaryStrings = extras.getExtras(EXTRA_KEY_SHIFT_BOUNDARY);

        for(String curString : shiftBoundaryStrings){

            String[] startEnd = curString.split(",");
            long start = Long.parseLong(startEnd[0]);
            long end = Long.parseLong(startEnd[1]);

            ShiftWindow shift = new ShiftWindow();
            shift.setStart(start);
            shift.setEnd(end);
            newList.add(shift);
        }

        return newList;
    }

	/**
	 * Reads the four window bounds as whole minutes. A missing key yields -1, which
	 * TrackingWindow.isValid() rejects because it requires every value to be above zero.
	 */
	private TrackingWindow parseTrackingWindow(Extras extras){
		TrackingWindow win = new TrackingWindow();

		int startWinStartMins = Integer.parseInt(getExtraVal(extras,EXTRA_KEY_WIN_START_START, "-1"));
		int startWinEndMins = Integer.parseInt(getExtraVal(extras,EXTRA_KEY_WIN_START_END, "-1"));
		int endWinStartMins = Integer.parseInt(getExtraVal(extras,EXTRA_KEY_WIN_END_START, "-1"));
		int endWinEndMins = Integer.parseInt(getExtraVal(extras,EXTRA_KEY_WIN_END_END, "-1"));

		win.setShiftStartWinStartMins(startWinStartMins);
		win.setShiftStartWinEndMins(startWinEndMins);
		win.setShiftEndWinStartMins(endWinStartMins);
		win.setShiftEndWinEndMins(endWinEndMins);

		return win;
	}

	/**
	 * Only a null value is replaced by the default; a present but empty value is returned as is
	 * and then makes Integer.parseInt throw.
	 */
	private String getExtraVal(Extras extras, String key, String defaultVal){
		String val = extras.getExtra(key);
		if(val == null){
			val = defaultVal;
		}

		return val;
	}

	/**
	 * A missing server time gives 0; a present value is parsed as a long and throws if it is not
	 * numeric.
	 */
	private long parseServerTime(Extras extras){
	    long ret = 0l;
	    String timeStr = extras.getExtra(EXTRA_KEY_SERVER_TIME);
	    if(timeStr != null){
	        ret = Long.parseLong(timeStr);
	    }

	    return ret;
	}

    public TrackingWindow getTrackingWindow() {
		return trackingWindow;
	}

	public List<ShiftWindow> getShifts() {
		return shifts;
	}

	public List<KnownPlace> getKnownPlaces() {
		return knownPlaces;
	}

    public long getServerTime() {
        return serverTime;
    }

}
