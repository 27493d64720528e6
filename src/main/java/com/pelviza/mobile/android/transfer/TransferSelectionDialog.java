/*
 * DialogFragment that lists transfers and passes the tapped one to the hosting activity.
 * onCreateDialog casts that activity to KMActivity, DialogHost and TransferSelectionListener, so
 * it must implement all three. The adapter and title depend on geofencing, meaning the punch
 * handler is in GEO_FENCING_UTILS mode with Bluetooth ready. A tapped row goes through
 * getTransferAt, which drops records without a transfer string, fills in a missing node type and
 * may rebuild the string on a copy. Subclasses change the list by overriding createAdapter.
 */
package com.pelviza.mobile.android.transfer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.TransferSpinnerAdapter;
import com.pelviza.mobile.android.adapter.TransferSpinnerAdapter2;
import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.punch.PunchHandler;

public class TransferSelectionDialog extends DialogFragment {
    /**
     * The host supplies the selection listener, the TransferSelection settings and the punch
     * handler that drives geofencing.
     */
    public static interface DialogHost extends TransferCallbacks{

        public SelectableListAdapter.SelectionListener getSelectionListener();

        public TransferSelection getSelection();
        public PunchHandler getPunchHandler();
    }

    SelectableListAdapter adapter;
    private ListView listView;
    private KMActivity activity;
    private TransferSelectionListener listener;
    protected DialogHost host;
    private Dialog dialog;
    /**
     * Set only when onCreateDialog adds the neutral button. onDismiss checks it.
     */
    private boolean hasNeutralButton = false;

    private AlertDialog.Builder buildDialog(View layout) {
        return new AlertDialog.Builder( activity )
                .setView( layout )
                .setTitle( hasGeoFencing() ? R.string.punch_available_geofencing_transfers_title : R.string.punch_select_transfer_label );
    }

    private boolean hasGeoFencing(){
        PunchHandler handler = host.getPunchHandler();
        // A null handler, another punch mode, or Bluetooth not ready all give false.
        if(handler != null && handler.getPunchMode() == PunchHandler.PunchMode.GEO_FENCING_UTILS) {
            return handler.isBluetoothReady();
        }

        return false;
    }

    public static TransferSelectionDialog newInstance(){
        return new TransferSelectionDialog();
    }
    /**
     * Called at the end of onCreateDialog, after host is set.
     */
    protected SelectableListAdapter createAdapter(ListView listView){
        SelectableListAdapter retVal;
        if(hasGeoFencing()) {
            retVal = new TransferSpinnerAdapter(listView, host.getPunchHandler());
        } else {
            retVal = new TransferSpinnerAdapter2(listView);
        }
        if(host.getSelectionListener() != null) {
            retVal.setListener(host.getSelectionListener());
        }
        return retVal;
    }

    TransferRecord getTransferAt(int position) {
        TransferRecord record = (TransferRecord)adapter.getItemAt( position );
        // A record whose transferString is null is treated as no selection. ensureNodeType ignores
        // null, so the listener receives null.
        if (record.transferString == null) {
            record = null;
        }
        TransferUtils.ensureNodeType(record);
        return record != null ? shortenTransfer(record) : null;
    }

    TransferRecord shortenTransfer(TransferRecord transfer) {
        boolean shortName = AppPreferences.getGlobalCapabilityBoolean("ShortNameWithoutExpandedTransfers", false);

        // With the capability off (the default), the string is rebuilt on a clone rather than on
        // the record held by the adapter. With it on, the record is returned unchanged.
        if (!shortName) {
            transfer = transfer.clone();
            transfer.transferString = TransferUtils.buildTransferString(transfer);
        }

        return transfer;
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        activity = (KMActivity)getActivity();
        host = (DialogHost)activity;
        // Each cast throws ClassCastException if the activity lacks that type.
        listener = (TransferSelectionListener)activity;

        View layout = activity.getKMLayoutInflater().inflate( R.layout.punch_latest_transfer_list, null, false );
        listView = (ListView)layout.findViewById( R.id.punch_latest_transfer_list );
        AlertDialog.Builder builder = buildDialog( layout );

        // The neutral button appears only when geofencing is active, punching is allowed and NFC
        // is not yet enabled. Tapping it marks NFC as required on the handler.
        if(hasGeoFencing() && host.getPunchHandler().isPunchAllowed() && !host.getPunchHandler().isNfcEnabled()) {
            hasNeutralButton = true;
            builder.setNeutralButton( R.string.punch_all_available_transfers_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    host.getPunchHandler().setNfcRequired(true);
                }
            });
        }
        dialog = builder.create();

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                listener.onTransferSelected( getTransferAt( position ) );
                dialog.dismiss();
            }
        } );

        adapter = createAdapter( listView );

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the adapter's listener so it no longer calls into the host after the dialog is
        // destroyed.
        if ( adapter != null ) {
            adapter.setListener( null );
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Calls onTransferClicked on the host only when the neutral button was offered and NFC has
        // since been enabled.
        if(hasNeutralButton && host.getPunchHandler().isNfcEnabled()) {
            host.onTransferClicked();
        }
    }
}
