/*
 * Fills a list or spinner with punch transfer entries taken from a PreLoadedPunchTransfer that the
 * caller hands in. The constructor stores that object before calling initialize(), and getLoader()
 * wraps it in a new PreLoadedPunchTransferLoader. Rows use the transfer dropdown layout, and
 * getView lets their text wrap instead of being cut off.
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
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;

/**
 * @see PunchTransferAdapter
 */
public class PreLoadedPunchTransferAdapter extends SimpleCodeListAdapter
{
    private PreLoadedPunchTransfer preLoadedPunchTransfer;

    public PreLoadedPunchTransferAdapter(AdapterView<? extends Adapter> adapterView, PreLoadedPunchTransfer preLoadedPunchTransfer)
    {
        super(adapterView, new PunchTransferItem(), false);
        // Assigned before initialize() because getLoader() builds its loader from this field.
        this.preLoadedPunchTransfer = preLoadedPunchTransfer;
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
        return new PreLoadedPunchTransferLoader(context, preLoadedPunchTransfer);
    }

    @Override
    protected int getPositionOfFirstLoadedItem()
    {
        // Returns the same first-loaded position as PunchTransferAdapter, so both transfer
        // adapters line up their entries the same way.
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
        TextView textView = (TextView)view.findViewById(R.id.item_text);
        // Clearing the ellipsize mode and turning off single-line mode lets a long transfer text
        // wrap over several lines.
        textView.setEllipsize(null);
        textView.setSingleLine(false);
        return view;
    }
}
