/*
 * Titleless dialog listing pay period choices as a checked list. Past and current pay periods are
 * always shown; today, yesterday and date range are added only when the target module is
 * supported. The selected code starts from the constructor argument and is replaced by each click.
 * Choosing date range starts SelectDateRangeActivity for a result; any other code is applied
 * through the profile's ModuleContext. Either way the dialog then dismisses itself.
 */
package com.pelviza.mobile.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.AutoCompleteAdapter;
import com.pelviza.mobile.android.adapter.CheckedItemAdapter;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.ModuleContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The adapter and list view stay null until the dialog is shown and onCreate runs.
 */
public class TimeframeDialog extends Dialog
{
    private CheckedItemAdapter adapter;
    private ListView listView;
    private ModuleContext prefs;

    private String selectedCode;
    private String profileKey;
    private KMActivity activity;

    public TimeframeDialog (KMActivity context, String selectedCode, String profileName)
    {
        super (context);

        this.selectedCode = selectedCode;
        this.profileKey = profileName;
        this.activity = context;
    }

    /*
     * The adapter backing this dialog
     */
    public AutoCompleteAdapter getAdapter ()
    {
        return adapter;
    }

    /*
     * The selected code value from the dialog's list
     */
    public String getSelectedCode ()
    {
        return selectedCode;
    }

    /*
     * The list view within the dialog
     */
    public ListView getListView ()
    {
        return listView;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        requestWindowFeature (Window.FEATURE_NO_TITLE);

        setContentView (R.layout.dialog_select_timeframe);
        listView = (ListView)findViewById (R.id.timeframes_list);

        // A mutable list is needed because codes are appended below.
        List<String> items = new ArrayList<String> (Arrays.asList (new String[] { PayPeriodSelection.PayPeriod.PASTPAY.code, PayPeriodSelection.PayPeriod.CURRENTPAY.code }));

        if (ModuleContext.isTargetModuleSupported())
        {
            items.add (PayPeriodSelection.PayPeriod.TODAY.code);
            items.add (PayPeriodSelection.PayPeriod.YESTERDAY.code);
            items.add (PayPeriodSelection.PayPeriod.DATERANGE.code);
        }

        adapter = new CheckedItemAdapter (listView, items);

        // Marks the constructor's code as checked once the list is drawn.
        adapter.setPendingSelection (selectedCode);

        adapter.notifyDataSetChanged ();

        listView.setOnItemClickListener (new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id)
                {
                    com.pelviza.mobile.android.bean.adapter.LabelItem value = adapter.getItem (position);
                    if (value != null)
                    {
                        selectedCode = value.getId ();
                        // Date range is not applied here. It opens the range picker with the
                        // current range, under request code 1109, and the result goes to the
                        // activity.
                        if (PayPeriodSelection.PayPeriod.DATERANGE.code.equals (selectedCode))
                        {
                            Intent i = new Intent (activity, SelectDateRangeActivity.class);
                            // The date-range branch reuses an existing ModuleContext if one was
                            // created earlier.
                            if (prefs == null)
                                prefs = ModuleContext.create (activity, profileKey);
                            
                            i.putExtra ("daterange.date_range_value", prefs.getTimeFrame ().getDateRange ().value);
                            activity.startActivityForResult (i, 1109);
                        }
                        else
                        {
                            prefs = ModuleContext.create (activity, profileKey);
                            // Copies the current timeframe context, changes only the timeframe
                            // value and label, and asks the ModuleContext to apply it. A non-null
                            // return marks the activity busy.
                            com.pelviza.mobile.android.bean.MobileContext bean = new com.pelviza.mobile.android.bean.MobileContext (prefs.getTimeFrame ());
                            bean.setTimeFrameValue (selectedCode);
                            bean.setContextLabel (profileKey);
                            if (prefs.requestOrApply (bean, false, true) != null)
                            {
                                activity.setBusyState (true);
                            }
                        }

                        dismiss ();
                    }
                }
            });
        
    }
    
}
