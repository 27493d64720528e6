/*
 * Wraps a HyperFind bean as a code list item whose id and text are the bean's id and name, and
 * orders items by name ignoring case.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.HyperFind;

/**
 * Concrete implementation of CodeListAdapter.Item and Comparable<HyperFindItem>
 * for HyperFind beans
 */
public class HyperFindItem extends HyperFind implements CodeListAdapter.Item, Comparable<HyperFindItem> {

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getText() {
        return this.name;
    }

    @Override
    public void setText(String s) {
        this.name = s;
    }

    @Override
    public CodeListAdapter.Item create(String id, String text) {
        HyperFindItem hf = new HyperFindItem();
        hf.id = id;
        hf.name = text;
        return hf;
    }

    @Override
    public int compareTo(HyperFindItem another) {
        // The comparison ignores case, so "abc" and "ABC" compare as 0. Both names must be
        // non-null.
        return this.name.compareToIgnoreCase(another.name);
    }
}
