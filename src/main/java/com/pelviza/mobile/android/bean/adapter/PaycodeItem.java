package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.Paycode;

/**
 * Paycode xml bean that can be shown as a CodeListAdapter.Item and
 * is Comparable by its name for sorting
 */
public final class PaycodeItem extends Paycode implements CodeListAdapter.Item, Comparable<PaycodeItem> {

    public PaycodeItem() {}
    
    public PaycodeItem(final PaycodeValueType type) {
        this.type = type;
    }
    
    public PaycodeItem(String id, String text, final PaycodeValueType type) {
        this.id = id;
        this.name = text;
        this.type = type;
    }

    public String getId() {
        return id;
    }
    
    public String getText() {
        return name;
    }

    public void setText(final String s) {
        this.name = s;
    }

    public PaycodeItem create(String id, String name) {
        // The new item keeps this item's type.
        return new PaycodeItem(id, name, this.type);
    }

    public int compareTo(PaycodeItem another) {
        
        // A null argument ranks below this item. Otherwise names compare ignoring case.
        if (another == null) {
            return 1;
        }
        return this.name.compareToIgnoreCase(another.name);
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality follows compareTo: names equal ignoring case, with ids and types not compared.
        if (o == null || !(o instanceof PaycodeItem))
            return false;
        return compareTo((PaycodeItem)o) == 0;
    }
    
    @Override
    public int hashCode() {
        // Consistent with equals: hashes the name with case folded per character.
        return hashIgnoreCase(name);
    }
}
