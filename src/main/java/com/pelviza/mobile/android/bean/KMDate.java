/*
 * Date holding the instant parsed from an ISO 8601 string whose time zone is expected present.
 */
package com.pelviza.mobile.android.bean;

import java.util.Date;

public class KMDate extends Date {
    
    /**
     * Serial Version
     */
    private static final long serialVersionUID = -8215290724065689628L;

    public KMDate(String date) {
        super(Formatting.toISO8601DateTime(date, false).toDate().getTime());
    }

}
