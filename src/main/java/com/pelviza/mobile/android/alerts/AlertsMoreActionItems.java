/*
 * Lists the extra actions for alerts, here only delete, each with its localized label.
 */
package com.pelviza.mobile.android.alerts;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;

public enum AlertsMoreActionItems
{
    /**
     * The label is resolved when the enum class initializes, so the application instance must
     * already exist, and a later locale change does not update it.
     */
    DELETE( KronosMobile.getInstance().getResources().getString( R.string.alerts_delete ) );

    private final String displayText;

    AlertsMoreActionItems( String displayText )
    {
        this.displayText = displayText;
    }

    public String getValue()
    {
        return displayText;
    }
}
