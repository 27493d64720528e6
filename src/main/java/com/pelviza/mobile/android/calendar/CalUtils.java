/*
 * Reduces a list of calendars to their account names, keeping each distinct name once, in the
 * order it first appears.
 */
package com.pelviza.mobile.android.calendar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalUtils {
	public static List<String> getUniqueAccountNames(List<CalendarInfo> calendars){
	  	List<String> accountNames = new ArrayList<String>();
	   	Set<String> accountSet = new HashSet<String>();
	  	// collect the set of all accout names
	    for( CalendarInfo ci :calendars){
	    	String accountName = ci.getAccountName();
	    	// The set gives a fast duplicate check while the list keeps first-seen order, so a
	    	// name seen again is skipped.
	    	if (!accountSet.contains(accountName)){
	    		accountSet.add(accountName);
	    		accountNames.add(accountName);
	    	}
	    }
	  	return accountNames;
	}

}
