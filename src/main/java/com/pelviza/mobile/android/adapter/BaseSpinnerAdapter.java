package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

/**
 * Generic {@link ArrayAdapter} that defines default layout for spinner and
 * spinner dropdown views.
 *
 */
public class BaseSpinnerAdapter extends ArrayAdapter<String> {

    /** Reference to context that owns this adapter **/
    protected Context context; 

    /** Reference to the adapter view **/
    protected AdapterView<? extends Adapter> adapterView;
    
    /** Reference to itemText view **/
    private TextView itemText;
    
    /**
     * Constructor for {@link BaseSpinnerAdapter}
     * 
     * @param context
     * @param resourceId
     */
    public BaseSpinnerAdapter (Context context, int resourceId) {
        // This constructor leaves adapterView unset. Inflation uses the context set here.
        super(context, resourceId);
        this.context = context;
    }
    
    /**
     * Constructor for {@link BaseSpinnerAdapter}
     * 
     * @param context
     * @param resourceId
     * @param adapterView
     */
    public BaseSpinnerAdapter (Context context, int resourceId, AdapterView<? extends Adapter> adapterView) {
        // Chains to the two-argument constructor so ArrayAdapter gets the same resource id.
        this(context, resourceId);
        this.context = context;
        this.adapterView = adapterView;
    }
    
    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            convertView = vi.inflate(getViewResourceId(), null);
        }
        // Looked up on every bind, with no holder. Both the view and dropdown layouts must contain
        // R.id.item_text.
        itemText = (TextView) convertView.findViewById(R.id.item_text);
        // The text comes from ArrayAdapter's own list, filled through its add methods.
        itemText.setText(getItem(position));
        return convertView;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows use their own layout, so they are inflated separately from the closed
        // spinner view.
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            convertView = vi.inflate(getDropDownViewResourceId(), null);
        }
        itemText = (TextView) convertView.findViewById(R.id.item_text);
        itemText.setText(getItem(position));
        return convertView;
    }
    
    /**
     * Support method for other methods in this class that may interact with the adapter
     * to set the current item.
     * 
     * @param currentItemPosition
     */
    protected void setSelectionOnAdapterView(int currentItemPosition) {
        // Does nothing when no adapterView was given.
        if (null != adapterView) {
            adapterView.setSelection(currentItemPosition);
        }
    }

    /** Get spinner dropdown view layout resource id **/
    protected int getDropDownViewResourceId() {
        // Subclasses may override this; the layout they return must still contain R.id.item_text.
        return R.layout.spinner_dropdown_item;
    }

    /** Get spinner view layout resource id **/
    protected int getViewResourceId() {
        return R.layout.spinner_item;
    }
    
}
