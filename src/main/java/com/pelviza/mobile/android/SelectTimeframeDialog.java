/*
 * Dialog listing time frames for a target module. Clicking one either opens date-range selection
 * or saves a new module context with the chosen frame. Past and current pay are always listed.
 * Today, yesterday and date range are added only when the target module capabilities allow it. A
 * date range starts SelectDateRangeActivity through the host activity with request code 1109, so
 * the result arrives at that activity, not here. Any other choice builds a ModuleContext from
 * freshly loaded parameters, sets the frame and target module id, and saves it. The dialog closes
 * after any non-null item is clicked.
 */
package com.pelviza.mobile.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.CodeListSearchAdapter;
import com.pelviza.mobile.android.adapter.PopupTimeFramesAdapter;
import com.pelviza.mobile.android.bean.ModuleContext;
import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.xml.TimeFrame;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.ModuleContextParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectTimeframeDialog extends Dialog {
    /**
     * Created lazily. A date-range click reuses it if present, while any other click replaces it
     * with freshly created parameters.
     */
    private ModuleContextParameters contextParams;
    private PopupTimeFramesAdapter adapter;
    private ListView listView;
    /**
     * Starts as the constructor's value and is overwritten by each non-null click; it is the value
     * getCurrentItemId returns.
     */
    private String currentItemId;
    private String targetModuleId;
    private KMActivity activity;

    public SelectTimeframeDialog(KMActivity activity,
                                 String currentItemId,
                                 String targetModuleId) {
        super(activity);
        this.currentItemId = currentItemId;
        this.targetModuleId = targetModuleId;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_timeframe);

        listView = (ListView) findViewById(R.id.timeframes_list);

        // Wrapped in an ArrayList because the fixed-size list from Arrays.asList would reject the
        // add calls below.
        List<String> items = new ArrayList<String>(
                Arrays.asList(TimeFrame.RestID.PASTPAY.id, TimeFrame.RestID.CURRENTPAY.id));

        if (ModuleContextParameters.hasContextTargetModuleCapabilities()) {
            items.add(TimeFrame.RestID.TODAY.id);
            items.add(TimeFrame.RestID.YESTERDAY.id);
            items.add(TimeFrame.RestID.DATERANGE.id);
        }

        adapter = new PopupTimeFramesAdapter(listView, items);

        // Marks the incoming selection so the list shows it highlighted when opened.
        adapter.setSelectedItem(currentItemId);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CodeListAdapter.Item item = adapter.getItem(position);
                // A null item does nothing and leaves the dialog open.
                if (item != null) {
                    currentItemId = item.getId();

                    if (TimeFrame.RestID.DATERANGE.id.equals(currentItemId)) {
                        Intent selectIntent = new Intent(activity, SelectDateRangeActivity.class);

                        // Only created here if no earlier click has created it.
                        if(contextParams == null) {
                            contextParams = ModuleContextParameters.create(activity, targetModuleId);
                        }
                        // Passes the stored context's date-range value to the picker under this
                        // extra key.
                        selectIntent.putExtra("daterange.date_range_value", contextParams.get().getDateRange().value);
                        // request code for the date range selection
                        activity.startActivityForResult(selectIntent, 1109);
                    } else {
                        // Always reloaded here, so the new context is built from the latest stored
                        // context for this module.
                        contextParams = ModuleContextParameters.create(activity, targetModuleId);
                        ModuleContext newContext = new ModuleContext(contextParams.get());
                        newContext.setTimeFrame(currentItemId);
                        newContext.setTargetModuleId(targetModuleId);
                        // Returns null when no request was started; busy state is set only
                        // otherwise.
                        RestRequest2 request = contextParams.save(newContext, false, true);
                        // A non-null request means a save was started, so the activity is put in
                        // its busy state.
                        if (request != null) {
                            activity.setBusyState(true);
                        }
                    }

                    // Closes the dialog in both branches, including while the date-range activity
                    // is starting.
                    dismiss();
                }
            }
        });
    }

    /**
     * Exposed as the CodeListSearchAdapter supertype of the PopupTimeFramesAdapter built in
     * onCreate; null before onCreate runs.
     */
    public CodeListSearchAdapter getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Still the constructor's value if no item has been clicked.
     */
    public String getCurrentItemId() {
        return currentItemId;
    }
}
