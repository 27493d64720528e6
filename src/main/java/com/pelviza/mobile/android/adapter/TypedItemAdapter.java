/*
 * Filters the pay code list so a spinner shows only codes whose value type is in a given set. The
 * list comes from the shared PayCodeConfiguration cache, and includeItem decides per item whether
 * it is shown.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter;
import com.pelviza.mobile.android.bean.adapter.TypedNamedItem;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.PayCodeConfiguration;

import java.util.Collection;

public class TypedItemAdapter extends LazySpinnerAdapter{
    Collection<Paycode.PaycodeValueType> allowedTypes;
    /**
     * List adapter that only shows the subset of items that match a set of types
     * @param spinner
     */
    public TypedItemAdapter(AdapterView<? extends Adapter> spinner, Collection<Paycode.PaycodeValueType> allowedTypes) {
        // The two-argument form passes false for attachNow.
        this(spinner, allowedTypes, false);
    }

    @Override
    protected AbstractListCache<? extends SpinnerItem> createSource() {
        return PayCodeConfiguration.getInstance(context);
    }

    @Override
    protected boolean includeItem(SpinnerItem item) {
        // The cast holds because the prototype passed to super is a TypedNamedItem.
        TypedNamedItem tn = (TypedNamedItem)item;
        // A null type set rejects every item rather than showing all of them.
        return ( allowedTypes != null && allowedTypes.contains(tn.type) );
    }
    
    public TypedItemAdapter(AdapterView<? extends Adapter> spinner, Collection<Paycode.PaycodeValueType> allowedTypes, boolean attachNow) {
        // allowedTypes is still null while super runs, so includeItem would reject everything at
        // that point.
        super(spinner, new TypedNamedItem(), attachNow);
        this.allowedTypes = allowedTypes;
        // Called only after allowedTypes is assigned, so the items are built with the real type
        // filter.
        reattach();
    }

}
