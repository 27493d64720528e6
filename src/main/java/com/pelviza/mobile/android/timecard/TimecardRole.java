/*
 * MGR picks the manager legend and title; any other value, the employee ones.
 */
package com.pelviza.mobile.android.timecard;

public enum TimecardRole {
 EMP, MGR
}
