/*
 * Screen where the user picks a transfer from a TransferFragment whose tabs include recent, build
 * and scan. The launching intent supplies the current transfer, a geofence punch controller and
 * the TransferSelection config. After that, selectedTransfer mirrors what the fragment shows, and
 * changes refresh the unsaved-data state and the clear-selection menu item. Building and barcode
 * scanning run in child activities whose results come back through onActivityResult. When the
 * result is collected, the chosen transfer is returned and added to the recent list for the
 * config's user type.
 */
package com.pelviza.mobile.android.transfer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.inject.Inject;
import com.google.zxing.client.android.CaptureActivity;
import com.pelviza.mobile.android.EmployeePunchAddNewTransferActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.common.unsaveddata.UnsavedDataActivity;
import com.pelviza.mobile.android.common.widget.MenuItemState;
import com.pelviza.mobile.android.geofencing.GeofencePunchController;
import com.pelviza.mobile.android.preferences.configuration.TimecardPunchTransferConfiguration;
import com.pelviza.mobile.android.punch.PunchHandler;
import com.pelviza.mobile.android.utils.AppPermissionHelper;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;
import com.pelviza.mobile.android.widget.ViewUtils;

public class TransferActivity extends UnsavedDataActivity implements
    TransferSelectionDialog.DialogHost, TransferSelectionListener,
    AppPermissionHelper.PermissionCallback {

  /**
   * These request codes tell onActivityResult which child activity answered.
   */
  public static final int scanRequestCode = 1130;
  private static final int buildRequestCode = 1120;
  public static final String selectedTransferKey = "SelectedTransfer";
  /**
   * Saved-state keys, prefixed with class names to keep them distinct from other bundle entries.
   * The second holds the fragment's selection type, which is used as an index into TransferTab.
   */
  static final String transferKey =
      TransferActivity.class.getName() + "TransferKey";
  static String transferTypeKey =
      TransferFragment.class.getName() + "TransferTypeStringKey";

  @Inject
  private IAppPermissionsMgr appPermissionsMgr;

  /**
   * The current choice; null means no transfer. collectResult returns it and saved state keeps it.
   */
  private TransferRecord selectedTransfer;
  private GeofencePunchController geofence;

  /**
   * Read from the intent in handleIntent and dereferenced without a null check, so the intent must
   * carry it.
   */
  private TransferSelection config;
  TransferFragment transferFragment;
  MenuItemState clearMenuHelper;

  /**
   * Turns the fragment list's load events into the activity's busy and idle states. A failed load
   * also returns to idle.
   */
  SelectableListAdapter.SelectionListener busyListener =
      new SelectableListAdapter.SelectionListener() {

        @Override
        public void onDataRefreshed() {
          setIdle();
        }

        @Override
        public void onLoadStarted() {
          setBusy();
        }

        @Override
        public void onLoadFailed() {
          setIdle();
        }

      };

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    clearMenuHelper = new MenuItemState();
    setContentView(R.layout.transfer_activity);
    setTitle(R.string.employee_punch_activity_transfer);
    // The fragment must be found here, because every later selection is applied through it.
    transferFragment = (TransferFragment) findFragmentById(R.id.transferActivityFragment);
    handleIntent();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.transfer_activity_menu, menu);
    // The item is attached before updateClearMenu so its active state can be applied straight
    // away.
    clearMenuHelper.attachMenuItem(menu.findItem(R.id.app_menu_clear_selection));
    updateClearMenu();
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() != R.id.app_menu_clear_selection) {
      return super.onOptionsItemSelected(item);
    }
    // Passing null clears the selection through the same path as a list choice.
    onTransferSelected(null);
    return true;
  }

  @Override
  public void onTransferCleared() {
    onTransferSelected(null);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    if (item.getItemId() != R.id.punch_add_new_menu_item_clear) {
      return super.onContextItemSelected(item);
    }
    onTransferSelected(null);
    return true;
  }


  private void startScanner() {
    Intent intent = new Intent(this, CaptureActivity.class);
    startActivityForResult(intent, TransferActivity.scanRequestCode);
    ViewUtils.slideForward(this);
  }

  /**
   * Unlike onTransferSelected, this always applies the record and uses the caller's tab. Build and
   * scan results come through here.
   */
  private void selectTransfer(TransferRecord transfer, TransferFragment.TransferTab tab) {
    String transferString = transfer != null ? transfer.transferString : null;
    transferFragment.select(transferString, tab);
    selectedTransfer = transfer;
    refreshUnsaved();
    updateClearMenu();
  }

  private void updateClearMenu() {
    // With no fragment yet, the clear item stays inactive.
    boolean activate = transferFragment != null ? transferFragment.hasTransfer() : false;
    clearMenuHelper.setActive(activate);
  }

  @Override
  public void onTransferSelected(TransferRecord transfer) {

    // True only when the selection changes, comparing with equals and treating two nulls as equal.
    // Null to null, or A to an equal A, skips the update; null to B, or A to null, applies it on
    // the RECENT tab. The clear item is refreshed in every case.
    if (selectedTransfer != null ? !selectedTransfer.equals(transfer) : transfer != null ? !transfer.equals(
        selectedTransfer) : false) {
      selectedTransfer = transfer;
      transferFragment.select(transfer == null ? null : transfer.transferString,
          TransferFragment.TransferTab.RECENT);
      refreshUnsaved();
    }
    updateClearMenu();
  }

  @Override
  public void onBarcodeScan() {

    // Without camera permission, the request goes through the permissions manager, passing this
    // activity as both host and PermissionCallback. The system result is forwarded to it in
    // onRequestPermissionsResult.
    if (appPermissionsMgr.hasCameraPermission()) {
      startScanner();
    } else {
      appPermissionsMgr.requestPermissions(this, this,
          new String[]{Manifest.permission.CAMERA}, IAppPermissionsMgr.CAMERA_REQUEST_CODE);
    }
  }

  @Override
  protected boolean collectResult(Intent result) {
    // The transfer may be null when nothing is chosen. It is still added to the recent list of the
    // configuration for config.userType, and true is always returned.
    result.putExtra(TransferActivity.selectedTransferKey, selectedTransfer);

    TimecardPunchTransferConfiguration punchTransferConfig = TimecardPunchTransferConfiguration.getPunchInstance(this, config.userType);
    TransferUtils.addToRecent(selectedTransfer, punchTransferConfig);

    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    appPermissionsMgr.onRequestPermissionsResult(this, requestCode, permissions,
        grantResults);
  }

  @Override
  public void onPermissionGranted(int requestCode) {
    // Only the camera request acts: a grant starts the scanner the user asked for, and a denial
    // does nothing.
    switch (requestCode) {
      case IAppPermissionsMgr.CAMERA_REQUEST_CODE:
        startScanner();
        break;
    }
  }

  @Override
  public void onPermissionDenied(int requestCode) {
  }

  @Override
  protected void onStart() {
    // Re-applies the stored choice to the fragment before super.onStart. The fragment's selection
    // type is used as a TransferTab ordinal, and NO_SELECTION falls back to BUILD.
    if (selectedTransfer != null) {
      TransferFragment.TransferTab tab =
          transferFragment.getSelectionType() != TransferFragment.NO_SELECTION
              ? TransferFragment.TransferTab.values()[transferFragment.getSelectionType()]
              : TransferFragment.TransferTab.BUILD;
      transferFragment.select(selectedTransfer.transferString, tab);
      updateClearMenu();
    }
    super.onStart();
  }

  @Override
  protected void saveExtraState(Bundle outState) {
    super.saveExtraState(outState);
    if (outState != null) {
      // These two entries are read back in onRestoreInstanceState.
      outState.putParcelable(transferKey, selectedTransfer);
      outState.putInt(transferTypeKey, transferFragment.getSelectionType());
    }
  }

  @Override
  public void onBuildTransfer() {
    // The current choice and the config go to the builder. Its answer returns under
    // buildRequestCode and is selected on the BUILD tab.
    Intent i = new Intent(this, EmployeePunchAddNewTransferActivity.class);
    i.putExtra(TransferRecord.class.getName(), selectedTransfer);
    i.putExtra(TransferSelection.class.getName(), config);
    startActivityForResult(i, buildRequestCode);
    ViewUtils.slideForward(this);
  }

  @Override
  public TransferSelection getSelection() {
    return config;
  }

  @Override
  public SelectableListAdapter.SelectionListener getSelectionListener() {
    return busyListener;
  }

  @Override
  protected void onRestoreInstanceState(Bundle inState) {
    super.onRestoreInstanceState(inState);
    if (inState != null) {
      selectedTransfer = (TransferRecord) inState.getParcelable(transferKey);
      int selectionType = inState.getInt(transferTypeKey);
      // A missing transfer or a type of -1 clears the fragment; otherwise the type indexes
      // TransferTab.
      if (selectedTransfer == null || selectionType == -1) {
        transferFragment.select(null, null);
      } else {
        TransferFragment.TransferTab tab = TransferFragment.TransferTab.values()[selectionType];
        transferFragment.select(selectedTransfer.transferString, tab);
      }
    }
    updateClearMenu();
  }

  @Override
  public boolean isBarcodeEnabled() {
    return CaptureActivity.isScannerAvailable(this);
  }

  @Override
  public void onTransferClicked() {
    TimecardTransferSelectionDialog dialog =
        TimecardTransferSelectionDialog.newTimecardInstance();
    dialog.show(transferFragment.getFragmentManager(), "dialog");
  }

  public void showInvalidBarcodeDialog() {
    DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    };

    // Shown when scanned text does not parse as a transfer; the OK button only dismisses it.
    new AlertDialog.Builder(this)
        .setTitle(R.string.inavlid_barcode_error_title)
        .setMessage(R.string.invalid_barcode_error_msg)
        .setPositiveButton(R.string.dialog_positive, positiveClickListener)
        .setCancelable(true).show();
  }

  @Override
  public PunchHandler getPunchHandler() {
    // The geofence controller from the intent, or null if the intent had none.
    return geofence;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case buildRequestCode:
        if (resultCode == RESULT_OK) {
          TransferRecord build = (TransferRecord) data.getParcelableExtra(
              EmployeePunchAddNewTransferActivity.responseKey);
          selectTransfer(build, TransferFragment.TransferTab.BUILD);
        }
        break;
      case scanRequestCode:
        // A cancel or missing data leaves the selection unchanged.
        if (resultCode != RESULT_OK || data == null) {
          // we don't care about cancels
        } else {
          // The scanner returns its text under this extra. Null or empty text is ignored, with no
          // dialog.
          String tidString = data.getStringExtra("_ZXING_BARCODE_");
          if (tidString != null && tidString.length() > 0) {
            TransferRecord record = new TransferRecord();
            // Parsing is limited by the config's recent, build and scan flags. When it fails, the
            // invalid barcode dialog is shown and the selection stays as it was.
            if (!record.parseTransferString(tidString, config.showRecent, config.showBuild,
                config.showScan)) {
              // invalid tid
              showInvalidBarcodeDialog();
            } else {
              // A scanned record is kept as the raw transfer string and selected on the SCAN tab.
              record.useTransferStringOnly = true;
              selectTransfer(record, TransferFragment.TransferTab.SCAN);
            }
          }
        }
        break;
      default:
        // Other request codes go to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void handleIntent(Timestamped intentBean) {

    // Rebuilds state from the intent. A TransferInfo2 extra becomes the starting TransferRecord,
    // or null when absent, and the geofence and config extras are stored as they are.
    TransferInfo2 transfer = (TransferInfo2) getIntent().getParcelableExtra(TransferInfo2.class.getName());
    selectedTransfer = transfer == null ? null : new TransferRecord(transfer);
    geofence = (GeofencePunchController) getIntent().getParcelableExtra(GeofencePunchController.class.getName());
    config =
        (TransferSelection) getIntent().getParcelableExtra(
            TransferSelection.class.getName());

    TimecardPunchTransferConfiguration.getPunchInstance(this, config.userType).getItems(null);
  }
}
