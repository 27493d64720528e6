/*
 * Lists the approval and sign-off states that can filter timecards, plus NONE.
 */
package com.pelviza.mobile.android.timecard;

public enum ManageTimecardsFilterMode {
    NOT_APPROVED,
    MGR_APPROVED,
    SIGNED_OFF,
    MGR_PARTIALLY_APPROVED,
    EMP_NOT_APPROVED,
    EMP_APPROVED,
    EMP_PARTIALLY_APPROVED,
    NONE
}
