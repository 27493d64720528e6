/*
 * Contract for turning EMM app restrictions into a key/value configuration table.
 */
package com.pelviza.mobile.android.emm;

import android.content.Context;

import java.util.Hashtable;

public interface ConfigurationReader {
    public Hashtable readConfiguration(Context context);
}
