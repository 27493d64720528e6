/*
 * Narrows the exception summary to exceptions on one date whose where value, written as a decimal
 * string, appears in a semicolon-separated id list. Both filter fields are set after the parent
 * constructor returns, which is why rows must be built later through init(). A null id list leaves
 * the set empty, so no exception is kept.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;

import com.pelviza.mobile.android.bean.PunchException;
import com.pelviza.mobile.android.bean.PunchExceptionList;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;

public class FilteredExceptionsSummaryAdapter extends ExceptionsSummaryAdapter {

  private LocalDate filterDate = null;
  private Set<String> typesToShow;

  public FilteredExceptionsSummaryAdapter(Context context, PunchExceptionList punchExceptionList,
      PunchException.SortOrder sortOrder, LocalDate date, String exceptionTypeIds) {
    super(context, punchExceptionList, sortOrder);
    this.filterDate = date;
    
    typesToShow = new HashSet<String>();
    if (exceptionTypeIds != null) {
      // For example, "3;7" gives the set {"3", "7"}.
      String[] exceptionTypeIdsArray = exceptionTypeIds.split(";");
      for (String exceptionTypeId : exceptionTypeIdsArray) {
        typesToShow.add(exceptionTypeId);
      }
    }
  }

  @Override
  protected boolean keepItem(PunchException punchException) {
    // The where value is converted to a decimal string to match the split ids, so a where of 7
    // matches "7" when the date is equal too.
    return filterDate.equals(punchException.date) && typesToShow.contains(Integer.toString(punchException.where));
  }

}
