/*
 * Lets a map selector Node appear in an icon-bearing code list and be passed in a Parcel. Its id
 * and text are the node's nodeId and name, and an icon flag is kept beside the node data. The
 * parcel holds the node's fields first, then that flag.
 */
package com.pelviza.mobile.android.bean.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.xml.mapselector.Node;

/**
 * Concrete instance of {@code Node} that can be listed as an item with an icon state
 * and passed in a Parcel
 */
public class MapSelectorNodeItem extends Node implements SimpleCodeListAdapter.ItemWithIcon, Parcelable {

    boolean isIconEnabled = false;

    /**
     * Android uses this creator to rebuild single items and arrays of items from a Parcel.
     */
    public static final Parcelable.Creator<MapSelectorNodeItem> CREATOR = new Creator<MapSelectorNodeItem>() {

        @Override
        public MapSelectorNodeItem createFromParcel(Parcel source) {
            return new MapSelectorNodeItem(source);
        }

        @Override
        public MapSelectorNodeItem[] newArray(int size) {
            return new MapSelectorNodeItem[size];
        }
    };

    public MapSelectorNodeItem() {
    }

    public MapSelectorNodeItem(Parcel in) {
        super(in);
        // The super constructor reads the node fields first, then this reads the one-element array
        // holding the icon flag, matching the order writeToParcel uses.
        this.isIconEnabled = (Boolean) in.readArray(getClass().getClassLoader())[0];
    }

    @Override
    public String getId() {
        return this.nodeId;
    }

    @Override
    public String getText() {
        return this.name;
    }

    @Override
    public void setText(String text) {
        this.name = text;
    
    }

    @Override
    public SimpleCodeListAdapter.ItemWithIcon create(String id, String text) {
        MapSelectorNodeItem node = new MapSelectorNodeItem();
        node.nodeId = id;
        node.name = text;

        return node;
    }

    @Override
    public void setIconState(boolean iconState) {
        this.isIconEnabled = iconState;
    }

    @Override
    public boolean getIconState() {
        return this.isIconEnabled;
    }

    @Override
    public int hashCode() {
        return super.hashCode();     
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on nodeId. A null nodeId here or a null argument gives false.
        if (nodeId == null || o == null) {
            return false;
        }

        return nodeId.equals(((Node) o).nodeId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the node fields so the Parcel constructor reads it last.
        dest.writeArray(new Object[] { this.isIconEnabled });

    }

}
