/*
 * Holds a Paycode selection for a selector button, shows its name as the button's selection text,
 * and saves and restores that selection in a Bundle.
 */
package com.pelviza.mobile.android.common.timecard;

import android.os.Bundle;

import com.pelviza.mobile.android.bean.xml.Paycode;

public class PaycodeSelectorButton extends SelectorButton {

  private static final String SELECTION_KEY = PaycodeSelectorButton.class.getSimpleName() + "_SELECTION";

  public PaycodeSelectorButton(String id) {
    super(id);
  }

  /**
   * the paycode selection
   */
  private Paycode paycodeSelection = null;

  /**
   * 
   * @param selection
   *          the paycode selection
   */
  public void setSelection(Paycode selection) {
    paycodeSelection = selection;
    // A null selection shows empty text rather than a name.
    setSelectionText(selection != null ? selection.name : "");
  }

  /**
   * 
   * @return the paycode selection
   */
  public Paycode getSelection() {
    return paycodeSelection;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(makeUnique(SELECTION_KEY), paycodeSelection);
  }

  /**
   * Restore the paycode selection.
   */
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // Reads the same made-unique key written in onSaveInstanceState; a missing entry yields null,
    // which clears the selection text.
    setSelection((Paycode) savedInstanceState.getParcelable(makeUnique(SELECTION_KEY)));
  }

}
