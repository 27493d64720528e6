/*
 * Holds the punch map's three visibility flags (in, out, transfer punches), read from the private
 * "PunchMapPrefs" shared preferences at construction. Setters change only the in-memory copy, and
 * savePreferences writes all three back. shouldShowPunch maps a punch type to its flag.
 */
package com.pelviza.mobile.android.punchmap;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelviza.mobile.android.timecard.TimecardUtils;

public class PunchMapPreferences {

    private final static String PREFS_NAME = "PunchMapPrefs";
    private final static String KEY_SHOW_IN_PUNCHES = "showInPunches";
    private final static String KEY_SHOW_OUT_PUNCHES = "showOutPunches";
    private final static String KEY_SHOW_XFER_PUNCHES = "showXferPunches";
    private Context context;

    private boolean showInPunches;
    private boolean showOutPunches;
    private boolean showXferPunches;

    public PunchMapPreferences(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each flag defaults to true, so with nothing saved every punch type is shown.
        showInPunches = prefs.getBoolean(KEY_SHOW_IN_PUNCHES, true);
        showOutPunches = prefs.getBoolean(KEY_SHOW_OUT_PUNCHES, true);
        showXferPunches = prefs.getBoolean(KEY_SHOW_XFER_PUNCHES, true);
    }

    public boolean isShowInPunches() {
        return showInPunches;
    }

    public boolean isShowOutPunches() {
        return showOutPunches;
    }

    public boolean shouldShowPunch(TimecardUtils.PunchType punchType) {
        switch (punchType) {
            case IN:
                return isShowInPunches();

            case OUT:
                return isShowOutPunches();

            case XFER:
                return isShowXferPunches();

            // Any punch type other than IN, OUT or XFER is hidden.
            default:
                return false;
        }
    }

    public boolean isShowXferPunches() {
        return showXferPunches;
    }

    /**
     * Setters do not persist; call savePreferences to store the change.
     */
    public void setShowInPunches(boolean showInPunches) {
        this.showInPunches = showInPunches;
    }

    public void setShowOutPunches(boolean showOutPunches) {
        this.showOutPunches = showOutPunches;
    }

    public void setShowXferPunches(boolean showXferPunches) {
        this.showXferPunches = showXferPunches;
    }

    public void savePreferences() {

        // Opens the same named file as the constructor, so other instances only see these values
        // if they are constructed after this call.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(KEY_SHOW_IN_PUNCHES, showInPunches);
        editor.putBoolean(KEY_SHOW_OUT_PUNCHES, showOutPunches);
        editor.putBoolean(KEY_SHOW_XFER_PUNCHES, showXferPunches);
        // commit writes synchronously and returns whether the write succeeded; that boolean is not
        // used here.
        editor.commit();
    }
}
