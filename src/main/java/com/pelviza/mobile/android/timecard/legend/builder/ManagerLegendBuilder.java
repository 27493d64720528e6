/*
 * Builds the manager legend: a three-item action bar, the smart subheader, the manager timecard
 * status section and the footer, in that order. Each call gets a fresh map from createSections.
 */
package com.pelviza.mobile.android.timecard.legend.builder;

import java.util.List;
import java.util.Map;

public class ManagerLegendBuilder extends LegendBuilder {

  public ManagerLegendBuilder(boolean isPartialApprovalEnabled, boolean isExtendedActionsEnabled) {
    super(isPartialApprovalEnabled, isExtendedActionsEnabled);
  }

  public Map<Integer, List<LegendItem>> buildLegend() {
    createSections();
    addActionBarSection(Boolean.TRUE);
    addSmartSubheaderSection();
    addTimecardStatusSection(Boolean.TRUE);
    addFooterSection();
    return sections.getSections();
  }

}
