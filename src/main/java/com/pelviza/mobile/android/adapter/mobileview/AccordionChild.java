/*
 * Immutable accordion row holding one report detail's name and value; the value is always shown
 * and never styled as error text.
 */
package com.pelviza.mobile.android.adapter.mobileview;

class AccordionChild implements MobileViewAccordionAdapter.Child {
  private final String values;
  private final String names;
  private final int childId;


  /**
   * Arguments come as id, value, then name, so callers pass the detail's value before its name.
   */
  AccordionChild(int childId, String values, String names) {
    this.childId = childId;
    this.values = values;
    this.names = names;
  }

  @Override public int id() {
    return childId;
  }

  @Override public String names() {
    return names;
  }

  @Override public String values() {
    return values;
  }

  @Override public boolean isErrorText() {
    return false;
  }

  @Override public boolean hideValues() {
    return false;
  }

}
