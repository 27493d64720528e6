/*
 * Wraps an id/name pair as a list item whose text is the name and whose icon can be switched on or
 * off, and sorts items by name without regard to case. The create method builds a new item from
 * plain id and text strings and does not copy this item's icon state.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.IdName;

public class WorkRuleItem extends IdName implements SimpleCodeListAdapter.ItemWithIcon, Comparable<WorkRuleItem> {

    /**
     * Intent extra key built from the fully qualified class name followed by ".extra".
     */
    public static final String PUNCH_WORKRULE_EXTRA = WorkRuleItem.class.getName() + ".extra";
    /**
     * Starts false; only setIconState changes it.
     */
    boolean isIconEnabled = false;

    @Override
    public String getId() {
        return id.value;
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public void setText(String text) {
        this.name = text;
    }

    @Override
    public SimpleCodeListAdapter.ItemWithIcon create(String id, String text) {
        WorkRuleItem ret = new WorkRuleItem();
        // The raw id string is wrapped in IdValue, because getId reads it back through id.value.
        ret.id = new IdValue(id);
        ret.name = text;
        return ret;
    }

    @Override
    public int compareTo(WorkRuleItem another) {
        // Case-insensitive, so "Overtime" and "overtime" compare as equal.
        return name.compareToIgnoreCase(another.name);
    }

    @Override
    public void setIconState(boolean enabled) {
        isIconEnabled = enabled;
    }

    @Override
    public boolean getIconState() {
        return isIconEnabled;
    }
}
