/*
 * Fixed set of three role names: emp, mgr and user.
 */
package com.pelviza.mobile.android.bean.xml;

public enum UserRole {
   emp, mgr, user;
}
