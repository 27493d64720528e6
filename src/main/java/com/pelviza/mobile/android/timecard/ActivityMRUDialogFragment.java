/*
 * Shows a list of activities in a titled alert dialog and reports the one the user taps back to a
 * target fragment. newInstance stores the list in the arguments bundle, and onCreateDialog reads
 * it back, inflates the list layout and binds the adapter. It also wires a click listener that
 * writes the choice into the host activity's intent, calls the target fragment's onActivityResult
 * with RESULT_OK and closes the dialog. A target fragment must be set before the dialog is shown,
 * since the click handler calls it.
 */
package com.pelviza.mobile.android.timecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.ActivityMRUListAdapter;
import com.pelviza.mobile.android.bean.xml.newtimecard.ActivityNameDescription;

import java.util.ArrayList;
import java.util.List;

public class ActivityMRUDialogFragment extends DialogFragment {
    private List<ActivityNameDescription> activityMRUEntityList;
    private ListView activityMRUList;
    private ActivityMRUListAdapter activityMRUListAdapter;
    private Dialog dialog;

    /**
     * Static factory method for creating a new instance of this dialog with the given list of activities to populate.
     *
     * @param activityMRUEntityList List of activities used to populate the dialog's ListView
     * @return ActivityMRUDialogFragment instance
     */
    public static ActivityMRUDialogFragment newInstance(List<ActivityNameDescription> activityMRUEntityList) {
        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList; any other List implementation fails
        // here with a ClassCastException.
        args.putParcelableArrayList("activityMRU", (ArrayList<? extends Parcelable>) activityMRUEntityList);
        ActivityMRUDialogFragment fragment = new ActivityMRUDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The list is read back from the arguments bundle, which the framework keeps across
        // re-creation of the fragment; this must run before createAdapterForListView, which reads
        // the field.
        activityMRUEntityList = getArguments().getParcelableArrayList("activityMRU");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogContentView = inflater.inflate(R.layout.activity_mru_list, null, true);

        activityMRUList = (ListView) dialogContentView.findViewById(R.id.activity_name_list);
        activityMRUList.setClickable(true);
        activityMRUList.setSelection(0);

        activityMRUListAdapter = createAdapterForListView();
        activityMRUList.setAdapter(activityMRUListAdapter);
        activityMRUList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The chosen item travels as the "ActivityName" extra of the host activity's own
                // intent, which is then handed to the target fragment as the result data.
                getActivity().getIntent().putExtra("ActivityName", activityMRUListAdapter.getItem(position));
                getTargetFragment().onActivityResult(
                        getTargetRequestCode(),
                        // only one activity can be selected there is no "cancel" option
                        Activity.RESULT_OK,
                        getActivity().getIntent());
                // The dialog field is assigned after this listener is created but before any click
                // can arrive, so it is set by the time this runs.
                dialog.dismiss();
            }
        });

        dialog = createDialogBuilder(dialogContentView).create();
        return dialog;
    }

    private AlertDialog.Builder createDialogBuilder(View contentView) {
        //create the base dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).
                setView(contentView).
                setTitle(getResources().getString(R.string.activity_editor_title_select));
        return builder;
    }

    /**
     * Protected so a subclass can supply its own adapter; it reads activityMRUEntityList, so it is
     * only valid once onCreateDialog has loaded that field.
     */
    protected ActivityMRUListAdapter createAdapterForListView() {
        return new ActivityMRUListAdapter(getActivity(), activityMRUEntityList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
