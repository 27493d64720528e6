/*
 * Lets the user pick a SortOrder from a list and returns it to the caller. The starting order
 * comes from preferences under TCApprovalSummaryActivity.REQUEST_SORT plus the module id,
 * defaulting to NAME. A selection saved across recreation takes precedence over it. The adapter's
 * selected position is kept equal to the SortOrder ordinal, and every change also recolours the
 * header. Apply returns the chosen order under SORT_KEY with RESULT_OK.
 */
package com.pelviza.mobile.android.timecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.TimecardSummary.SortOrder;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.MapStore;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.Button;

public class ManagerTimecardSortActivity extends KMActivity
{
    /**
     * Used both as the result extra key and as the saved-state key.
     */
    public static final String SORT_KEY = "SORT";

    private TimecardSortAdapter sortAdapter;
    private int headerColor;
    private int headerActiveColor;
    private TextView headerView;

    /**
     * NAME gets the plain header colour and every other order gets the active one.
     */
    private void updateHeaderColor(SortOrder order) {
        if (order == SortOrder.NAME)
            headerView.setBackgroundColor(headerColor);
        else
            headerView.setBackgroundColor(headerActiveColor);
    }

    /**
     * Must run after setContentView, because it looks up views. Setting the position from
     * current.ordinal() assumes the adapter lists orders in SortOrder declaration order, so NAME
     * at ordinal 0 selects the first row.
     */
    private void  setupSortList(SortOrder current) {
        headerColor = getResources().getColor(R.color.tc_approval_smart_header_bg);
        headerActiveColor = getResources().getColor(R.color.tc_approval_smart_header_bg_active);
        headerView = (TextView) findViewById(R.id.sort_header);
        ListView view = (ListView) findViewById(R.id.sort_list);
        Intent intent = getIntent();
        // The exceptions row shows the count from "sort_count" (0 when absent).
        sortAdapter = new TimecardSortAdapter(this, intent.getIntExtra("sort_count", 0));
        sortAdapter.setSelectedPosition(current.ordinal());
        updateHeaderColor(current);
        view.setAdapter(sortAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortAdapter.setSelectedPosition(position);
                // The adapter is notified so rows redraw with the new selection before the header
                // is recoloured.
                sortAdapter.notifyDataSetChanged();
                updateHeaderColor(sortAdapter.getSelectedItem());
            }
        });
    }

    private void setupButtons() {
        Button button = (Button) findViewById(R.id.cancel_button);
        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setting a result, so the caller gets Android's default
                // RESULT_CANCELED.
                finish();
            }
        });
        button = (Button) findViewById(R.id.apply_button);
        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The extra is the SortOrder itself, which is Serializable like every Java enum.
                intent.putExtra(SORT_KEY, sortAdapter.getSelectedItem());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void handleIntent(Timestamped intent) {
        super.handleIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timecard_sort_layout);
        String moduleId = getIntent().getStringExtra("module_id");
        // valueOf throws IllegalArgumentException if the stored name is not a SortOrder constant.
        SortOrder sortOrder = SortOrder.valueOf(AppPreferences.getPrefString(this, TCApprovalSummaryActivity.REQUEST_SORT + moduleId, SortOrder.NAME.name()));
        // Saved state wins over preferences, so a choice not yet applied survives recreation.
        if( savedInstanceState != null ) {
                sortOrder = SortOrder.valueOf(savedInstanceState.getString(SORT_KEY, sortOrder.name()));
        }
        setupSortList(sortOrder);
        setupButtons();
        setTitle(MapStore.getInstance().getModuleTitle(moduleId));
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saves the current choice by name, and onCreate reads it back with valueOf.
        if( sortAdapter != null ) {
            state.putString(SORT_KEY, sortAdapter.getSelectedItem().name());
        }
    }
}
