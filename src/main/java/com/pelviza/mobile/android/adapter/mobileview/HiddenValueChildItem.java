/*
 * A child row for AccordionAdapter that shows only a name, with an optional highlight, and always
 * hides its value column.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import com.pelviza.mobile.android.adapter.mobileview.AccordionAdapter.ChildItem;

class HiddenValueChildItem implements ChildItem {
    private final int itemId;
    private final boolean highlighted; 
    private final String displayName;

    HiddenValueChildItem(int itemId, boolean highlighted, String displayName) {
        this.itemId = itemId;
        this.highlighted = highlighted;
        this.displayName = displayName; 
    }
    
    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public int id() {
        return itemId;
    }

    @Override
    public boolean isValueHidden() {
        return true;
    }

    @Override
    public String values() {
        // Returns an empty string rather than null. The value view is hidden anyway.
        return "";
    }
    
}
