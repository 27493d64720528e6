/*
 * Holds four minute values that bound a window for the shift start and a window for the shift end.
 * It converts them to and from a JSON object keyed by the four static names, which is the form
 * GeoTaggingPrefs stores. A new instance has all four values at 0, which isValid() rejects.
 */
package com.pelviza.mobile.android.geotagging.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingWindow {

	static String WIN_START_START = "shiftStartWinStartMins";
	static String WIN_START_END = "shiftStartWinEndMins";
	static String WIN_END_START = "shiftEndWinStartMins";
	static String WIN_END_END = "shiftEndWinEndMins";

	private int shiftStartWinStartMins;
	private int shiftStartWinEndMins;
	private int shiftEndWinStartMins;
	private int shiftEndWinEndMins;

    public int getShiftStartWinStartMins() {
        return shiftStartWinStartMins;
    }
    public void setShiftStartWinStartMins(int shiftStartWinStartMins) {
        this.shiftStartWinStartMins = shiftStartWinStartMins;
    }
    public int getShiftStartWinEndMins() {
        return shiftStartWinEndMins;
    }
    public void setShiftStartWinEndMins(int shiftStartWinEndMins) {
        this.shiftStartWinEndMins = shiftStartWinEndMins;
    }
    public int getShiftEndWinStartMins() {
        return shiftEndWinStartMins;
    }
    public void setShiftEndWinStartMins(int shiftEndWinStartMins) {
        this.shiftEndWinStartMins = shiftEndWinStartMins;
    }
    public int getShiftEndWinEndMins() {
        return shiftEndWinEndMins;
    }
    public void setShiftEndWinEndMins(int shiftEndWinEndMins) {
        this.shiftEndWinEndMins = shiftEndWinEndMins;
    }

    /**
     * Writes each value as an int under the same keys fromJSON reads, so toJSON output parses back
     * to equal values.
     */
    public JSONObject toJSON(){

        JSONObject obj = new JSONObject();
        try {
			obj.put(WIN_START_START, shiftStartWinStartMins);
			obj.put(WIN_START_END, shiftStartWinEndMins);
			obj.put(WIN_END_START, shiftEndWinStartMins);
			obj.put(WIN_END_END, shiftEndWinEndMins);
		} catch (JSONException e) {
			e.printStackTrace();
		}

        return obj;
    }

    /**
     * A JSON syntax error or missing key is printed and swallowed. Setters that already ran keep
     * their values and the rest stay 0; for example, an object lacking shiftEndWinEndMins gives
     * the first three values and 0 for the last, so isValid() returns false.
     */
    public static TrackingWindow fromJSON(String json){

        TrackingWindow win = new TrackingWindow();
        try {
            JSONObject obj = new JSONObject(json);
            win.setShiftStartWinStartMins(obj.getInt(WIN_START_START));
            win.setShiftStartWinEndMins(obj.getInt(WIN_START_END));
            win.setShiftEndWinStartMins(obj.getInt(WIN_END_START));
            win.setShiftEndWinEndMins(obj.getInt(WIN_END_END));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return win;
    }

    /**
     * True only when all four values are strictly positive; 0 from a new or partly parsed window
     * and -1 from ExtraParser's defaults both make it false.
     */
    public boolean isValid(){
        return shiftStartWinStartMins > 0 && shiftStartWinEndMins > 0 && shiftEndWinStartMins > 0 && shiftEndWinEndMins > 0;
    }

}
