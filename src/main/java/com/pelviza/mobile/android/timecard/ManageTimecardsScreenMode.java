/*
 * Lists the view and edit modes of the timecard screen.
 */
package com.pelviza.mobile.android.timecard;

public enum ManageTimecardsScreenMode {
    VIEW,
    EDIT
}
