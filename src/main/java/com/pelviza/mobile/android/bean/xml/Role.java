/*
 * Declares the three role values: emp, mgr and user.
 */
package com.pelviza.mobile.android.bean.xml;

public enum Role {
    emp, mgr, user
}
