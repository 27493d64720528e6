/*
 * A child row for report details in AccordionAdapter that shows both a name and a value and is
 * never highlighted.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import com.pelviza.mobile.android.adapter.mobileview.AccordionAdapter.ChildItem;

class SimpleChildItem implements ChildItem {
    private final int itemId;
    private final String valueText;
    private final String displayName;
    
    /**
     * The constructor takes the value before the name, matching createSimpleChildren.
     */
    SimpleChildItem(int itemId, String valueText, String displayName) {
        this.itemId = itemId;
        this.valueText = valueText;
        this.displayName = displayName;
    }
    
    @Override
    public String getName() {
        return displayName;
    }
    @Override
    public int id() {
        return itemId;
    }
    @Override
    public String values() {
        return valueText;
    }
    @Override
    public boolean isValueHidden() {
        return false;
    }
    @Override
    public boolean isHighlighted() {
        return false;
    }
}
