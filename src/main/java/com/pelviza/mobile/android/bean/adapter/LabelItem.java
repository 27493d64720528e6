/*
 * Wraps a pay-period selection as a spinner entry. Entries order by id, ignoring case, and show
 * their label. createItem builds a new entry from an id and a display name.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.PayPeriodSelection;

public class LabelItem extends PayPeriodSelection implements LazySpinnerAdapter.SpinnerItem, Comparable<LabelItem> {
    @Override
    public int compareTo(LabelItem another) {
        return this.id.compareToIgnoreCase(another.id);
    }

    @Override
    public LazySpinnerAdapter.SpinnerItem createItem(String id, String name) {
        LabelItem item = new LabelItem();
        item.id = id;
        item.label = name;
        return item;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public void setName(String name) {
        // Writes to label, the same field getLabel reads.
        this.label = name;
    }
}
