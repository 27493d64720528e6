/*
 * Builds the employee legend: a two-item action bar, the employee timecard status section and the
 * footer, in that order. createSections runs first, so each call returns a new map.
 */
package com.pelviza.mobile.android.timecard.legend.builder;

import java.util.List;
import java.util.Map;

public class EmployeeLegendBuilder extends LegendBuilder {
  public EmployeeLegendBuilder(boolean isPartialApprovalEnabled, boolean isExtendedActionsEnabled) {
    super(isPartialApprovalEnabled, isExtendedActionsEnabled);
  }

  public Map<Integer, List<LegendItem>> buildLegend() {
    createSections();
    addActionBarSection(Boolean.FALSE);
    addTimecardStatusSection(Boolean.FALSE);
    addFooterSection();
    return sections.getSections();
  }
}
