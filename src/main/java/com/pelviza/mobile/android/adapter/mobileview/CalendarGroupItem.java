/*
 * Holds the fixed values for one calendar day's header in AccordionAdapter, including whether it
 * lies inside the calendar range and whether it shows the detail icon.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import com.pelviza.mobile.android.adapter.mobileview.AccordionAdapter.ChildItem;
import com.pelviza.mobile.android.adapter.mobileview.AccordionAdapter.GroupItem;

import java.util.List;

class CalendarGroupItem implements GroupItem {
    private final boolean selectable;
    private final List<ChildItem> children;
    private final int itemId;
    private final String title;
    private final String subtitle;
    private final boolean iconVisible;

    /**
     * The arguments are copied straight into fields, and the children list is kept by reference.
     */
    CalendarGroupItem(boolean selectable, List<ChildItem> children, int itemId, String title,
            String subtitle, boolean iconVisible) {
        this.selectable = selectable;
        this.children = children;
        this.itemId = itemId;
        this.title = title;
        this.subtitle = subtitle;
        this.iconVisible = iconVisible;
        
    }

    @Override
    public boolean isIconVisible() {
        return iconVisible;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public List<ChildItem> getChildren() {
        return children;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public int id() {
        return itemId;
    }
}
