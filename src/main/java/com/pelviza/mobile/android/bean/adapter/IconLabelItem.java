/*
 * Wraps an id/name pair as a row of a selectable list. A row can sort itself alphabetically by
 * name and carries a flag for whether its icon shows. Any instance also works as a factory:
 * createItem builds a fresh row whose id string is wrapped in an IdValue.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.IdNamePair;
import com.pelviza.mobile.android.bean.xml.IdValue;

public class IconLabelItem extends IdNamePair implements SelectableListAdapter.SelectableItem, Comparable<IconLabelItem> {
    /**
     * Extra key built from the class name, giving
     * "com.pelviza.mobile.android.bean.adapter.IconLabelItem.extra".
     */
    public static final String PUNCH_WORKRULE_EXTRA = (IconLabelItem.class.getName() + ".extra");
    /**
     * Starts false, so every new row, including those made by createItem, shows no icon until
     * setIconEnabled(true) is called.
     */
    boolean isIconEnabled = false;

    @Override
    public int compareTo(IconLabelItem another) {
        // Ignores case, so "apple" sorts before "Banana". A null name on either side throws
        // NullPointerException.
        return this.name.compareToIgnoreCase(another.name);
    }

    @Override
    public SelectableListAdapter.SelectableItem createItem(String id, String name) {
        IconLabelItem item = new IconLabelItem();
        item.id = new IdValue(id);
        item.name = name;
        return item;
    }

    @Override
    public String getId() {
        return this.id.value;
    }

    @Override
    public String getLabel() {
        return this.name;
    }

    @Override
    public boolean isIconEnabled() {
        return this.isIconEnabled;
    }

    @Override
    public void setIconEnabled(boolean iconEnabled) {
        this.isIconEnabled = iconEnabled;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
