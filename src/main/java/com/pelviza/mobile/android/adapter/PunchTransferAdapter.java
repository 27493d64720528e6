/*
 * Fills a list or spinner with punch transfer entries from the loader returned by
 * LazyPunchTransferLoader.get(context). Rows use the transfer dropdown layout, with the text
 * allowed to wrap. A Role can be passed in and is kept in a protected field, but nothing in this
 * class reads it.
 */
package com.pelviza.mobile.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;
import com.pelviza.mobile.android.bean.adapter.SimpleCodeListAdapter;
import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;
import com.pelviza.mobile.android.preferences.configuration.LazyPunchTransferLoader;

/**
 * Use this adapter to fill up a ListView or a Spinner with Punch Transfer data.
 */
public class PunchTransferAdapter extends SimpleCodeListAdapter
{
    protected Role role;

    public PunchTransferAdapter(AdapterView<? extends Adapter> adapterView)
    {
        super(adapterView, new PunchTransferItem(), false);
        // This constructor leaves role null.
        initialize();
    }

    public PunchTransferAdapter(AdapterView<? extends Adapter> adapterView, Role role)
    {
        super(adapterView, new PunchTransferItem(), false);
        this.role = role;
        initialize();
    }

    @Override
    protected int getViewResourceId()
    {
        return R.layout.transfer_spinner_dropdown_item;
    }

    @Override
    protected LazyConfigDataLoader<? extends CodeListAdapter.Item> getLoader()
    {
        // The loader comes from LazyPunchTransferLoader.get(context).
        // PreLoadedPunchTransferAdapter instead builds a new loader around its own data.
        return LazyPunchTransferLoader.get(context);
    }

    @Override
    protected int getPositionOfFirstLoadedItem()
    {
        // Uses the same first-loaded position as PreLoadedPunchTransferAdapter, so both adapters
        // arrange their rows alike.
        return 1;
    }

    @Override
    public PunchTransferItem getItem(int position)
    {
        return (PunchTransferItem)super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        // show the full transfer text over several lines
        TextView textView = (TextView)view.findViewById(R.id.item_text);
        textView.setEllipsize(null);
        textView.setSingleLine(false);
        return view;
    }
}
