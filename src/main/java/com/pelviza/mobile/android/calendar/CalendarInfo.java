/*
 * Holds one calendar's id, account type, display name, account name and primary flag, set once in
 * the constructor and read through getters; the fields are package-visible, so classes in this
 * package can also read or change them directly.
 */
package com.pelviza.mobile.android.calendar;

public class CalendarInfo {
    long id;
    String accountType;
    String displayName;
    String accountName;
    boolean primary;

    public CalendarInfo(long id, String accountType, String displayName, String accountName,
            boolean primary) {
        super();
        this.id = id;
        this.accountType = accountType;
        this.displayName = displayName;
        this.accountName = accountName;
        this.primary = primary;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public long getId() {
        return this.id;
    }

    public boolean isPrimary() {
        return this.primary;
    }
}
