package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevelEntry;

/**
 * This object is used for Labor Levels.  It is similar to {@link LaborLevelItem} except it
 * extends {@link LaborLevelEntry} and keeps an icon state
 */
public class LaborLevelEntryItem extends LaborLevelEntry implements SimpleCodeListAdapter.ItemWithIcon, Comparable<LaborLevelEntryItem> {

    boolean isIconEnabled = false;

    /**
     * Empty constructor
     */
    public LaborLevelEntryItem() {
    }

    /**
     * Create an item with the provided id and name
     */
    public LaborLevelEntryItem(String id, String name) {
        super(id, name);
    }

    /**
     * Create an item with the provided id, name, and description
     */
    public LaborLevelEntryItem(String id, String name, String description) {
        super(id, name);
        this.description = description;
    }

    @Override
    public String getId() {
        return this.id.value;
    }

    @Override
    public String getText() {
        // With a description the text is name plus " - " plus description. For example, "101" and
        // "Nursing" give "101 - Nursing". Without one it is the name alone.
        return this.description == null ? this.name : this.name + " - " + this.description;
    }

    @Override
    public void setText(String text) {
        // Changes only the name, so getText still appends any description.
        this.name = text;
    }

    @Override
    public SimpleCodeListAdapter.ItemWithIcon create(String id, String text) {
        // The new item carries this item's description, not one tied to the given id.
        return new LaborLevelEntryItem(id, text, description);
    }

    @Override
    public int compareTo(LaborLevelEntryItem another) {
        // Sorts by name alone, ignoring case and description.
        return this.name.compareToIgnoreCase(another.name);
    }

    @Override
    public void setIconState(boolean iconState) {
        this.isIconEnabled = iconState;

    }

    @Override
    public boolean getIconState() {
        return isIconEnabled;
    }

}
