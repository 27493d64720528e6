/*
 * Holds three show/hide flags for in, out and transfer punches, read from a private
 * SharedPreferences file when the object is built. The setters change only this in-memory copy,
 * and nothing is saved until write() puts all three flags back together. getShowPunchesByType
 * picks the matching flag for a punch type, so callers can filter punches without switching on the
 * type themselves.
 */
package com.pelviza.mobile.android.punchmap;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelviza.mobile.android.timecard.TimecardUtils;

public class PunchMapPrefs
{
    private static final String PUNCHMAP_PREF_CATEGORY = "PunchMapPrefs";

    private static final String PUNCHMAP_IN_PREF_KEY =   "showInPunches";
    private static final String PUNCHMAP_OUT_PREF_KEY =  "showOutPunches";
    private static final String PUNCHMAP_XFER_PREF_KEY = "showXferPunches";

    private Context context;
    private boolean showInPunches;
    private boolean showOutPunches;
    private boolean showXferPunches;

    /**
     * A missing key defaults to true, so on first use, before anything has been written, every
     * punch type is shown.
     */
    public PunchMapPrefs(Context context)
    {
        this.context = context;

        SharedPreferences pref = context.getSharedPreferences( PUNCHMAP_PREF_CATEGORY, Context.MODE_PRIVATE );
        showInPunches = pref.getBoolean( PUNCHMAP_IN_PREF_KEY, true );
        showOutPunches = pref.getBoolean( PUNCHMAP_OUT_PREF_KEY, true );
        showXferPunches = pref.getBoolean( PUNCHMAP_XFER_PREF_KEY, true );
    }

    /**
     * All three flags go through one editor in one commit(), so they are saved together; commit()
     * writes synchronously on the calling thread.
     */
    public void write()
    {
        SharedPreferences pref = context.getSharedPreferences( PUNCHMAP_PREF_CATEGORY, Context.MODE_PRIVATE );

        SharedPreferences.Editor e = pref.edit();

        e.putBoolean( PUNCHMAP_IN_PREF_KEY, showInPunches );
        e.putBoolean( PUNCHMAP_OUT_PREF_KEY, showOutPunches );
        e.putBoolean( PUNCHMAP_XFER_PREF_KEY, showXferPunches );

        e.commit();

    }

    public boolean getShowInPunches()
    {
        return showInPunches;
    }

    public void setShowInPunches( boolean val )
    {
        showInPunches = val;
    }

    public boolean getShowOutPunches()
    {
        return showOutPunches;
    }

    public void setShowOutPunches( boolean val )
    {
        showOutPunches = val;
    }

    public boolean getShowXferPunches()
    {
        return showXferPunches;
    }

    public void setShowXferPunches( boolean val )
    {
        showXferPunches = val;
    }

    /**
     * A type other than IN, OUT or XFER matches no case and yields false; a null type throws
     * NullPointerException at the switch, as switching on a null enum does in Java.
     */
    public boolean getShowPunchesByType( TimecardUtils.PunchType type )
    {
        boolean showPunchesForThisType = false;
        switch( type )
        {
            case IN:
                showPunchesForThisType = getShowInPunches() == true;
                break;

            case OUT:
                showPunchesForThisType = getShowOutPunches() == true;
                break;

            case XFER:
                showPunchesForThisType = getShowXferPunches() == true;
                break;
        }

        return showPunchesForThisType;
    }
}
