package com.pelviza.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.ContextListAdapter;
import com.pelviza.mobile.android.adapter.ContextListAdapter.ContextListItem;
import com.pelviza.mobile.android.bean.StaffingSpan;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.util.List;

/**
 * Abstract class representing a list of values. 1 item from
 * the list can be selected. Subclasses supply the values, e.g.
 * timeperiod    (day, week, etc)
 * location type
 * zones (zones + shift partition timespans).
 */
public abstract class StaffingContextListActivity
extends KMActivity {

    public static final String SELECTED_VALUE_KEY = "StaffingContextListActivity.SelectedValue";

    protected StaffingSpan contextData;
    protected ListView listView;
    protected ContextListAdapter adapter;

    /**
     * Returns null when the caller passed no selected value; the adapter receives it unchanged.
     */
    private String getSelectedValueExtra() {
        return getIntent().getStringExtra(SELECTED_VALUE_KEY);
    }
    protected void finishWithSlideOut() {
        finish();
        overridePendingTransition(R.anim.activity_slide_in_from_left,
                R.anim.activity_slide_out_to_right);
    }
    /**
     * Returns the data representation of the currently selected
     * list item. The value returned is only meant to be parsed by
     * the caller that supplied the list of values that
     * populate the list. It is, for instance, not meant to be translated
     * for display.
     */
    protected String getAdapterSelectedValue() {
        return adapter.getSelected();
    }
    /**
     * Selecting an item returns its value to the caller and closes this activity.
     */
    protected void bindItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, 
                    long id) {
                // The position is set first so that getSelected returns the tapped row's
                // value.
                adapter.select(position);

                // return selected value back to caller
                Intent i = new Intent();
                i.putExtra(SELECTED_VALUE_KEY, adapter.getSelected());
                setResult(RESULT_OK, i);
                // Subclasses may override finishWithSlideOut to defer finishing, so the activity
                // can stay open after a tap.
                finishWithSlideOut();

                //re-entry guard
                listView.setEnabled(false);
            }
        });
    }
    @Override
    protected void handleIntent(Timestamped data) {
        checkBusy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staffing_context_list);

        Intent i = getIntent();
        // Subclasses read contextData in buildContextItems, so it must be assigned before the list
        // is built.
        contextData = i.getParcelableExtra(StaffingActivity.STAFFING_INFO_EXTRA);
        setTitle(getTitleResId());

        List<ContextListItem> listItems = buildContextItems();
        String selectedValue = getSelectedValueExtra();
        adapter = new ContextListAdapter(this, listItems, selectedValue);

        listView = (ListView)findViewById(R.id.staffing_context_list_listview);
        listView.setAdapter(adapter);

        // initialize any managed data
        handleIntent();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The default result is cancel, so leaving without tapping an item reports
        // RESULT_CANCELED. A tap replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        bindItemClickListener();
    }
    /**
     * returns the String resource to be used as the title for this activity
     */
    protected abstract int getTitleResId();

    /**
     * Builds the list of items displayed
     * in this activity's list on screen.
     */
    protected abstract List<ContextListItem> buildContextItems();

}
