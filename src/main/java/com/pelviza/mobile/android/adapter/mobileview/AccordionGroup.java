/*
 * Immutable accordion header built from one report datum, holding its child rows, two captions and
 * a numeric id; it is always enabled and never shows an icon.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import java.util.List;

class AccordionGroup implements MobileViewAccordionAdapter.Group {
  private final String leftText;
  private final String rightText;
  private final List<MobileViewAccordionAdapter.Child> children;
  private final int groupId;


  /**
   * Right text comes first and left text third in the argument list, so swapping them silently
   * flips the captions.
   */
  AccordionGroup(String rightText, List<MobileViewAccordionAdapter.Child> children, String leftText,
      int groupId) {
    this.rightText = rightText;
    this.children = children;
    this.leftText = leftText;
    this.groupId = groupId;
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

  @Override public boolean enabled() {
    return true;
  }

  @Override public boolean showIcon() {
    return false;
  }

}
