/*
 * Lists the logon modes a server can be in; LogonManager2 picks one by ordinal from the response's
 * auth type, so the order of the constants matters.
 */
package com.pelviza.mobile.android.logon;

public enum LogonMode {
    UNKNOWN,
    WEB,
    NATIVE,
    EXTERNAL,
    POSSIBLE_USER_ERROR
}
