package com.pelviza.mobile.android.emm;

import android.content.Context;

import java.util.Hashtable;

/**
 * IEMMConfigReader should be implemented by all the EMM
 * vendor whenever they want to introduce new config
 * reader
 *
 */
public interface IEMMConfigReader {
   /**
    * The shown readers never return null. They return an empty table when nothing is configured.
    */
   Hashtable readConfig(Context context);
}
