/*
 * Names two node selector kinds, job and orgmap.
 */
package com.pelviza.mobile.android.bean.xml.mapselector;

public enum NodeSelectorKind {
    job,
    orgmap
}
