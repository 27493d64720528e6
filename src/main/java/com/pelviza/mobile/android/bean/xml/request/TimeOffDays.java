/*
 * Holds a single constant that carries the string value "1".
 */
package com.pelviza.mobile.android.bean.xml.request;

public enum TimeOffDays {

    TIME_OFF_DAYS("1");

    public final String value;

    private TimeOffDays(String value) {
        this.value = value;
    }

}
