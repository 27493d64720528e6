/*
 * A group header for report summaries in AccordionAdapter, with a title, a subtitle and a list of
 * detail children. It never shows an icon and is always selectable.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import com.pelviza.mobile.android.adapter.mobileview.AccordionAdapter.ChildItem;
import com.pelviza.mobile.android.adapter.mobileview.AccordionAdapter.GroupItem;

import java.util.List;

class ListGroupItem implements GroupItem {
    private final String subtitle;
    private final List<ChildItem> children;
    private final String title;
    private final int itemId;
    
    /**
     * The subtitle comes first and the title third, which is the order createGroups passes them.
     */
    ListGroupItem(String subtitle, List<ChildItem> children, String title, int itemId) {
        this.subtitle = subtitle;
        this.children = children;
        this.title = title;
        this.itemId = itemId;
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
    public int id() {
        return itemId;
    }

    @Override
    public boolean isIconVisible() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
    
}
