/*
 * Enumerates the two map kinds, job and orgmap.
 */
package com.pelviza.mobile.android.bean.xml.mapselector;

public enum MapType
{
    job, orgmap;
}
