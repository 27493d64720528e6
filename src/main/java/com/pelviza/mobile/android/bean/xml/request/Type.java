/*
 * Enumerates request types, each paired with a fixed, public string identifier.
 */
package com.pelviza.mobile.android.bean.xml.request;

public enum Type {
    TIME_OFF_DAYS("1");

    public final String id;

    private Type(String id) {
        this.id = id;
    }
}
