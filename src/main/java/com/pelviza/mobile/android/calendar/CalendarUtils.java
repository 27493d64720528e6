/*
 * Returns the account names from a calendar list with duplicates removed, in order of first
 * appearance; the set answers membership while the list keeps order, so work, home, work gives
 * [work, home].
 */
package com.pelviza.mobile.android.calendar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarUtils {

    public static List<String> getUniqueAccountNames(List<CalendarInfo> calendars) {
        List<String> list = new ArrayList<String>();
        Set<String> set = new HashSet<String>();
        for (CalendarInfo calendar : calendars) {
            String accountName = calendar.getAccountName();
            if (!set.contains(accountName)) {
                set.add(accountName);
                list.add(accountName);
            }
        }
        return list;
    }
}
