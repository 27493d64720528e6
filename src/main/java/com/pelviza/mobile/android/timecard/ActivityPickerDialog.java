/*
 * Shows a dialog listing the activity entries passed in at creation, and reports the one tapped
 * back to the fragment that targeted it. newInstance stores the list in the argument bundle, and
 * onCreateDialog reads it back, builds the adapter and list, then wraps the inflated view in an
 * alert dialog. A tap puts the chosen item into the host activity's intent, passes that intent to
 * the target fragment's onActivityResult with RESULT_OK, and dismisses. The click handler calls
 * getTargetFragment() directly, so a target fragment must be set before the dialog is shown.
 */
package com.pelviza.mobile.android.timecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.ActivityMRUListAdapter;
import com.pelviza.mobile.android.bean.xml.newtimecard.ActivityNameDescription;

import java.util.ArrayList;
import java.util.List;

public class ActivityPickerDialog extends DialogFragment
{

    private ActivityMRUListAdapter adapter;
    private ListView activityList;
    private Dialog dialog;
    private List<ActivityNameDescription> activities;

    private AlertDialog.Builder buildDialog(View activityMruView) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity())
        .setView(activityMruView)
        .setTitle(getResources().getString
    (R.string.activity_editor_title_select));
        return builder;
    }
    
    
    public static ActivityPickerDialog newInstance(List<ActivityNameDescription> activities)
    {
        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here. Keeping the list in the arguments lets it be read again when
        // the fragment is re-created.
        args.putParcelableArrayList("activityMRU", (ArrayList<ActivityNameDescription>) activities);
        ActivityPickerDialog fragment = new ActivityPickerDialog();
        fragment.setArguments(args);
        return fragment;
    }
    
    
    /**
     * Reads the activities field, which onCreateDialog fills from the arguments just before
     * calling this, so it cannot be used earlier.
     */
    protected ActivityMRUListAdapter createAdapter()
    {
        return new ActivityMRUListAdapter(getActivity(), activities);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        activities = getArguments().getParcelableArrayList("activityMRU");
        View activityMruView = getActivity().getLayoutInflater().inflate(R.layout.activity_mru_list, null, true);

        activityList = (ListView) activityMruView.findViewById(R.id.activity_name_list);
        activityList.setClickable(true);
        activityList.setSelection(0);

        adapter = createAdapter();

        activityList.setAdapter(adapter);
        activityList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
               // The selection travels on the host activity's own intent, which doubles as the
               // result data, so the extra stays on that intent after the dialog closes.
               getActivity().getIntent().putExtra("ActivityName", adapter.getItem(position));
               getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
               dialog.dismiss();
            }
        });

        // The dialog field is set here, after the listener is built; the listener reads it only
        // when an item is clicked, by which time it is assigned.
        dialog = buildDialog(activityMruView).create();

        return dialog;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
