/*
 * Accordion row for one calendar detail line: it carries only a name string and an error flag,
 * hides the value column and reports an empty value.
 */
package com.pelviza.mobile.android.adapter.mobileview;

class CalendarChild implements MobileViewAccordionAdapter.Child {
  private final String names;
  private final boolean isErrorText;
  private final int childId;


  /**
   * Callers in this package pass the row's exception flag as isErrorText.
   */
  CalendarChild(int childId, boolean isErrorText, String names) {
    this.childId = childId;
    this.isErrorText = isErrorText;
    this.names = names;
  }

  @Override public int id() {
    return childId;
  }

  @Override public String names() {
    return names;
  }

  @Override public boolean isErrorText() {
    return isErrorText;
  }

  @Override public boolean hideValues() {
    return true;
  }

  @Override
  public String values() {
    return "";
  }

}
