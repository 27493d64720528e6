package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;

/**
 * Concrete instance of {@link com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace} and 
 * implements {@link CodeListAdapter.Item} for items stored in code list adapters. Also
 * implements the Comparable<KnownPlace> interface for sorting
 */
public class KnownPlaceItem extends KnownPlace implements CodeListAdapter.Item, Comparable<KnownPlace> {

    /**
     * Empty constructor
     */
    public KnownPlaceItem() {}

    /**
     * Construct an item with the provided place id and name
     */
    public KnownPlaceItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Item defined based on another KnownPlace.
     */
    public KnownPlaceItem(KnownPlace kp) { 
        // Copies only id and name from the given place.
        this.id = kp.id;
        this.name = kp.name;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return name;
    }

    public void setText(final String s) {
        name = s;
    }

    public KnownPlaceItem create(String id, String name) {
        return new KnownPlaceItem(id, name);
    }

    /**
     * Takes any KnownPlace, not only items, so items sort against plain beans by name ignoring
     * case.
     */
    public int compareTo(KnownPlace another) {
        return name.compareToIgnoreCase(another.name);
    }
}
