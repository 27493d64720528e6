/*
 * Lists paycodes from the lazy paycodes loader. Only those whose value type is in the given
 * collection are kept. The "none" row is optional.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.PaycodeItem;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;
import com.pelviza.mobile.android.preferences.configuration.LazyPaycodesLoader;

import java.util.Collection;

public class PaycodesAdapter extends CodeListAdapter
{
	Collection<Paycode.PaycodeValueType> types;

    public PaycodesAdapter(AdapterView<? extends Adapter> view, Collection<Paycode.PaycodeValueType> types) {
        // Defaults to no "none" option.
        this(view, types, false);
    }

    public PaycodesAdapter(AdapterView<? extends Adapter> view, Collection<Paycode.PaycodeValueType> types, boolean hasNoneOption) {
        super(view, new PaycodeItem(), hasNoneOption);
        this.types = types;
        initialize();   // after types, since include() reads them
    }

    @Override
    protected LazyConfigDataLoader<? extends Item> getLoader() {
        // The loader is looked up from the adapter's context.
        return LazyPaycodesLoader.get(context);
    }

    @Override
    protected boolean include(Item codeItem) {
        PaycodeItem paycode = (PaycodeItem) codeItem; 
        // A null types collection excludes every paycode. Otherwise a paycode is kept only if its
        // type is among the types.
        return (this.types != null) && (this.types.contains(paycode.type)); 
    }
}
