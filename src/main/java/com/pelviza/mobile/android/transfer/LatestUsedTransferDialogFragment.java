/*
 * Shows a dialog that lists recently used transfers and hands the row the user taps to the host
 * activity. The host activity must implement both Host and TransferListener, because
 * onCreateDialog casts it to each. A tap resolves the row to a PunchTransferItem, passes it to the
 * listener's onTransferSelected, and dismisses the dialog. For geofenced employees who may punch
 * outside known places, a neutral button sets the show-all flag. onDismiss then asks the host to
 * show the dialog again, and that dialog omits the button because the flag is now set. The adapter
 * is built per employee type, and its data listener is cleared in onDestroy.
 */
package com.pelviza.mobile.android.transfer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.PreLoadedPunchTransferAdapter;
import com.pelviza.mobile.android.adapter.PunchTransferAdapter;
import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;
import com.pelviza.mobile.android.bean.adapter.SimpleCodeListAdapter;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.punch.IPunchUtils;

public class LatestUsedTransferDialogFragment extends DialogFragment {

    protected Host host;
    private KMActivity hostActivity;
    private TransferListener listener;
    private Dialog dialog;
    private ListView latestUsedTransferList;
    SimpleCodeListAdapter latestUsedTransferAdapter;
    /**
     * Set only when the show-all button is added, so dialogs that never offered the button do not
     * reopen on dismiss.
     */
    private boolean handleDismiss = false;

    public static LatestUsedTransferDialogFragment newInstance() {
        return new LatestUsedTransferDialogFragment();
    }

    public interface Host extends TransferHost {
        SimpleCodeListAdapter.DataListener getDataListener();

        IPunchUtils getIPunchUtils();

        TransferContext getTransferContext();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reopens only if this instance offered the button and the show-all flag is now set, which
        // happens after the neutral button is tapped.
        if (handleDismiss && host.getIPunchUtils().isShowAllTransfers()) {
            host.showLatestUsedTransferDialog();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the activity does not implement Host and TransferListener, these casts throw
        // ClassCastException.
        hostActivity = (KMActivity) getActivity();
        this.host = (Host) hostActivity;
        this.listener = (TransferListener) hostActivity;
        LayoutInflater mLayoutInflater = hostActivity.getKMLayoutInflater();
        View view = mLayoutInflater.inflate(R.layout.punch_latest_transfer_list, null, false);
        latestUsedTransferList = (ListView) view.findViewById(R.id.punch_latest_transfer_list);

        AlertDialog.Builder bldg = createDialogBuilder(view);

        // offer all available transfers when punching outside known places is allowed
        if (isGeofencedEmployee() && host.getIPunchUtils().isEmployeeAllowedPunchNotInKnownPlace() && !host.getIPunchUtils().isShowAllTransfers()) {
            // The neutral button's handler only sets the flag; the dialog closes on its own, and
            // onDismiss then reopens it with the full list.
            handleDismiss = true;
            bldg.setNeutralButton(R.string.punch_all_available_transfers_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    host.getIPunchUtils().setShowAllTransfers(true);
                }
            });
        }
        // The dialog is kept in a field so the item click handler can dismiss it after reporting
        // the selection.
        dialog = bldg.create();
        latestUsedTransferList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                PunchTransferItem transferItem = LatestUsedTransferDialogFragment.this.getSelectedTransferItemFromMRUList(position);
                LatestUsedTransferDialogFragment.this.listener.onTransferSelected(transferItem);
                LatestUsedTransferDialogFragment.this.dialog.dismiss();
            }
        });
        // The adapter is stored so getSelectedTransferItemFromMRUList can look up rows and
        // onDestroy can detach its listener.
        latestUsedTransferAdapter = createAdapterForListView(latestUsedTransferList);
        return dialog;
    }

    /**
     * A row whose transferString is null yields null, which is handed to the listener.
     * setLeafNodeType runs in both cases and receives null for such rows.
     */
    PunchTransferItem getSelectedTransferItemFromMRUList(int position) {
        PunchTransferItem transferItem = (PunchTransferItem) latestUsedTransferAdapter.getItemAtPosition(position);
        if (transferItem.transferString == null) {
            transferItem = null;
        }
        TransferUtils.setLeafNodeType(transferItem);
        return transferItem != null ? getXferItemWithShortNameConsiderations(transferItem) : null;
    }

    /**
     * With the capability off (the default is false), the transfer string is rebuilt on a clone
     * rather than on the item taken from the adapter. With it on, the same item is returned
     * unchanged.
     */
    PunchTransferItem getXferItemWithShortNameConsiderations(PunchTransferItem transferItem) {
        /*
         * The item's transfer string may need to be overridden, depending on the capability
         */
        boolean shortNameCapEnabled = KronosMobilePreferences.getBooleanCapability("ShortNameWithoutExpandedTransfers", false);
        if (!shortNameCapEnabled) {
            // rebuild the transfer string on a copy
            transferItem = transferItem.clone();
            transferItem.transferString = TransferUtils.getTransferString(transferItem);
        }
        return transferItem;
    }

    /**
     * Returns false when the punch utils are null or not of the geofencing type. Otherwise the
     * result follows isEmployeeFacpsAllowed.
     */
    private boolean isGeofencedEmployee() {
        IPunchUtils utils = host.getIPunchUtils();
        if (utils != null && utils.getPunchUtilsType() == IPunchUtils.PunchUtilsType.GEO_FENCING_UTILS) {
            return utils.isEmployeeFacpsAllowed();
        }
        return false;
    }

    private AlertDialog.Builder createDialogBuilder(View view) {
        return new AlertDialog.Builder(hostActivity).setView(view).setTitle(isGeofencedEmployee() ? R.string.punch_available_geofencing_transfers_title : R.string.punch_select_transfer_label);
    }

    /**
     * Geofenced employees get the preloaded adapter backed by the punch utils, and everyone else
     * gets the plain transfer adapter. The host's data listener is attached only when it is not
     * null. Subclasses override this method to swap the list source.
     */
    protected SimpleCodeListAdapter createAdapterForListView(ListView lv) {
        SimpleCodeListAdapter adapter;
        if (isGeofencedEmployee()) {
            adapter = new PreLoadedPunchTransferAdapter(lv, host.getIPunchUtils());
        } else {
            adapter = new PunchTransferAdapter(lv);
        }
        if (host.getDataListener() != null) {
            adapter.setDataListener(host.getDataListener());
        }
        return adapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an instance whose dialog was never created. Clearing the listener
        // detaches the host from the adapter.
        if (latestUsedTransferAdapter != null) {
            latestUsedTransferAdapter.setDataListener(null);
        }
    }
}
