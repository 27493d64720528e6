/*
 * Accordion header for one calendar date, holding that date's detail children, a date caption, a
 * cell caption, and flags for showing an icon and for being enabled.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import java.util.List;

class CalendarGroup implements MobileViewAccordionAdapter.Group {
  private final List<MobileViewAccordionAdapter.Child> children;
  private final String leftText;
  private final String rightText;
  private final boolean showIcon;
  private final boolean enabled;
  private final int groupId;

  /**
   * Callers set enabled to true only when the date lies inside the report's start-to-end period,
   * so dates padded out to full weeks come out disabled.
   */
  CalendarGroup(boolean enabled, List<MobileViewAccordionAdapter.Child> children,
      int groupId, String leftText, String rightText, boolean showIcon) {

    this.enabled = enabled;
    this.children = children;
    this.groupId = groupId;
    this.leftText = leftText;
    this.rightText = rightText;
    this.showIcon = showIcon;
  }

  @Override public int id() {
    return groupId;
  }

  @Override public List<MobileViewAccordionAdapter.Child> children() {
    return children;
  }

  @Override public String leftText() {
    return leftText;
  }

  @Override public String rightText() {
    return rightText;
  }

  @Override public boolean showIcon() {
    return showIcon;
  }

  @Override public boolean enabled() {
    return enabled;
  }



}
