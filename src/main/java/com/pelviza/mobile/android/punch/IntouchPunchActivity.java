/*
 * Guides a badge punch over Bluetooth Low Energy. The user swipes up on an animated badge, the
 * activity asks the BLE helper whether the device is in range, and a dialog reports the outcome.
 * onCreate requests location permission. onResume builds the BLE provider and helper and checks
 * that Bluetooth and location are on, and onPause disconnects and drops them, so each resume
 * starts with fresh objects. The processing flag blocks further swipes from the moment one is
 * accepted until a result dialog is built. In demo mode no BLE work is done, and a success alert
 * follows after a delay.
 */
package com.pelviza.mobile.android.punch;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bluetoothle.BleConnectionHelper;
import com.pelviza.mobile.android.bluetoothle.InTouchBleProvider;
import com.pelviza.mobile.android.bluetoothle.InTouchBleProviderListener;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.utils.AppPermissionHelper;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;

import roboguice.RoboGuice;

public class IntouchPunchActivity extends Activity implements  AppPermissionHelper.PermissionCallback {
   /**
    * Minimum upward travel, in pixels, between the fling's down and up events for it to count as a
    * swipe.
    */
   private static final int swipeDistanceThreshold = 250;
   /**
    * Minimum vertical fling speed; GestureDetector reports this speed in pixels per second.
    */
   private static final int swipeVelocityThreshold = 200;
   private final int demoDelayMs = 2 * 1000; // swipe simulation delay
   private BleConnectionHelper bleController;
   private InTouchBleProviderListener bleListener;
   private InTouchBleProvider bleScanner;
   private GestureDetector gestureDetector;
   /**
    * Set by an accepted swipe and cleared by showSuccessAlert or showResultDialog; while it is
    * true, handleSwipe ignores new swipes.
    */
   private boolean processing = false;
   private Handler handler;

    @Inject
    IAppPermissionsMgr appPermissionsMgr;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_intouch_punch);
      // Injection has to happen here, because appPermissionsMgr is used on the next statement.
      RoboGuice.getInjector(KronosMobile.getInstance()).injectMembersWithoutViews(this);


      // This activity is passed as the PermissionCallback under request code 101. Its
      // onPermissionDenied ends the flow, and its onPermissionGranted sets up Bluetooth.
      appPermissionsMgr.checkOrRequest(this
              , this
              , new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}
              ,101);


      ImageView imageView = (ImageView) findViewById(R.id.intouchbadge);
      // Passing -1 reuses the drawable already in the view. The start is posted so that it runs
      // later on the UI thread, after onCreate returns.
      final AnimationDrawable intouchBadgeAnimation = getBadgeAnimation(imageView, -1);
      imageView.post(new Runnable() {public void run() {intouchBadgeAnimation.start();}});
      getActionBar().setDisplayHomeAsUpEnabled(false);
      Button btSkip = (Button) findViewById(R.id.skip);
      Intent launchIntent = getIntent();
      // The badge.launch.key extra changes only the button text; the button ends the flow in every
      // case.
      if(launchIntent.getBooleanExtra("badge.launch.key", false))
         btSkip.setText(R.string.badge_button_text_skip);

      btSkip.setOnClickListener(new View.OnClickListener() {         
         @Override
         public void onClick(View v) {
            exitBadgeFlow();
         }
      });
      
      // Only flings are acted on. Every other gesture callback does nothing and returns false.
      gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener()
      {
         @Override
         public boolean onFling(MotionEvent event1, MotionEvent event2,
               float velocityX, float velocityY) {
            return handleSwipe(event1, event2, velocityX, velocityY);
         }

         @Override
         public boolean onDown(MotionEvent e) {
            return false;
         }
         @Override
         public void onLongPress(MotionEvent e) {}
         @Override
         public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
               float distanceY) {
            return false;
         }
         @Override
         public void onShowPress(MotionEvent e) {}
         @Override
         public boolean onSingleTapUp(MotionEvent e) {
            return false;
         }
      });
      handler = new Handler();
   }

   @Override
   public boolean onTouchEvent(MotionEvent ev) {
      // Every touch goes to the detector first. Its return value is ignored, and the base class
      // decides what this method returns.
      gestureDetector.onTouchEvent(ev);
      return super.onTouchEvent(ev);
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      // Bluetooth is set up here only once location permission exists. Before that,
      // onPermissionGranted does the setup.
      if (appPermissionsMgr.hasLocationPermission()) {
         initBluetooth();
         checkBluetoothReady();
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      if (appPermissionsMgr.hasLocationPermission()) {
         releaseBluetooth();
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
       appPermissionsMgr.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
   }

   @Override
   public void onPermissionDenied(int requestCode) {
      exitBadgeFlow();
   }

   @Override
   public void onPermissionGranted(int requestCode) {
      initBluetooth();
   }

   //bluetooth request intent result
   private final int bluetoothRequestCode = 1;

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only the Bluetooth enable request is handled here. If the user declines it, the screen is
      // closed.
      switch (requestCode) {
      case bluetoothRequestCode:
         if (RESULT_OK == resultCode) {
            AppLog.debug("PunchClient", "Bluetooth is enabled on the device");
         } else {
            AppLog.debug("PunchClient", "User did not opt for Bluetooth permission. Exiting IntouchPunchActivity.");
            exitBadgeFlow();
         }
         break;
      default:
         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   private void releaseBluetooth()
   {
      // Setting all three fields to null lets initBluetooth, which checks bleController, build new
      // objects on the next resume.
      if (bleController != null) {
         bleController.disconnect();
      }
      bleListener = null;
      bleScanner = null;
      bleController = null;
   }

   private void initBluetooth()
   {
      // This guard prevents a second provider from being built when both onResume and
      // onPermissionGranted call this method.
      if (bleController != null) {
         return;
      }

      // Each outcome is mapped to a dialog. Only onDeviceReady passes true, so only success ends
      // the flow on dismiss; failures restart the badge so the user can swipe again.
      bleListener = new InTouchBleProviderListener() {

         @Override
         public void onScanFailed(int errorCode) {
            showResultDialog(R.string.alert_inTouchBadge_multiple_devices_in_range_title,
                  R.string.alert_inTouchBadge_timeout, false);
         }

         @Override
         public void onStopped(StopReason reason) {
            // SCAN_TIMEOUT_OUT_OF_RANGE and SCAN_FAILED show the same timeout text as
            // onScanFailed.
            switch (reason) {
            case SCAN_TIMEOUT_OUT_OF_RANGE:
               showResultDialog(R.string.alert_inTouchBadge_multiple_devices_in_range_title,
                     R.string.alert_inTouchBadge_timeout, false);
               break;
            case SCAN_FAILED:
               showResultDialog(R.string.alert_inTouchBadge_multiple_devices_in_range_title,
                     R.string.alert_inTouchBadge_timeout, false);
               break;
            case SCAN_MULTIPLE_DEVICES:
               showResultDialog(R.string.alert_inTouchBadge_multiple_devices_in_range_title,
                     R.string.alert_inTouchBadge_multiple_devices_in_range, false);
               break;
            case CANNOT_DECRYPT:
               showResultDialog(R.string.alert_inTouchBadge_not_system_clock_title,
                     R.string.alert_inTouchBadge_not_system_clock, false);
               break;
            case UNKNOWN_ERROR:
               showResultDialog(R.string.alert_title_inTouchBadge,
                     R.string.alert_inTouchBadge_unknown_error, false);
               break;
            case BAD_CONNECTION:
               showResultDialog(R.string.alert_inTouchBadge_multiple_devices_in_range_title,
                     R.string.alert_inTouchBadge_connection_failed, false);
               break;
            }
         }

         @Override
         public void onDeviceReady() {
            showResultDialog(R.string.alert_msg_success_inTouchBadge_title,
                  R.string.alert_msg_success_inTouchBadge, true);
         }

      };

      // If either constructor throws, the error is logged and the activity finishes.
      try {
         bleScanner = new InTouchBleProvider(this, bleListener);
         bleController = new BleConnectionHelper(bleScanner);
      } catch (Exception e) {
         AppLog.error("PunchClient", e.toString());
         finish();
      }
   }

   private boolean isLocationEnabled()
   {
      // Below API 23 location counts as on without any check. From API 23 onward, only the GPS
      // provider's state is checked.
      if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
         return true;
      }

      LocationManager locationManager =
            (LocationManager)getSystemService(LOCATION_SERVICE);
      return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
   }

   private boolean checkBluetoothReady() {
      boolean isBluetoothAdapterEnabled = true;
      boolean isLocationEnabled = true;

      // Demo mode returns before the bleController check, so neither the Bluetooth prompt nor the
      // location prompt appears.
      if (AppPreferences.isDemoMode(this)) {
         // skip bluetooth check in demo mode
         return true;
      }

      if (bleController == null) {
         return false;
      }

      // A helper that is not connected is treated as Bluetooth being off. The location check runs
      // only when Bluetooth passes, so each call raises at most one prompt.
      if (!bleController.isConnected()) {
         isBluetoothAdapterEnabled = false;
      }

      if (!isBluetoothAdapterEnabled) {
         //Make sure Bluetooth device is enabled
         Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
         startActivityForResult(bluetoothIntent, bluetoothRequestCode);
      } else {
         if (!isLocationEnabled()) {
            isLocationEnabled = false;
            showLocationDialog();
         }
      }

      // The result is true only when Bluetooth counted as enabled and location is on.
      if (!isBluetoothAdapterEnabled || !isLocationEnabled) {
         return false;
      }
      return true;
   }

   private boolean handleSwipe(MotionEvent e1, MotionEvent e2,
         float velocityX, float velocityY) {

      if (processing) {
         AppLog.debug("PunchClient", "Disregard swipe gesture while processing is still in process");
         return false;
      }
      
      boolean retValue = false;

      try {
         // Screen y grows downward, so a positive dY means the finger moved up. For example,
         // moving from y=900 to y=600 gives dY=300, which clears the 250 threshold; the vertical
         // speed must also exceed 200.
         float dY = e1.getY() - e2.getY();
         if ((dY > 0) && (Math.abs(dY) > swipeDistanceThreshold) && (Math.abs(velocityY) > swipeVelocityThreshold)) {
            processing = true;
            // The swipe animation is loaded fresh and replaces the idle badge drawable.
            final AnimationDrawable animation = getBadgeAnimation(null, R.drawable.bage_swipe);
            animation.start();
            
            // In demo mode the success alert is posted after demoDelayMs (2000 ms) and true is
            // returned. Otherwise isInRange is called, its return value is unused, and the method
            // returns false.
            if (AppPreferences.isDemoMode(IntouchPunchActivity.this)) {
               handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     showSuccessAlert();
                  }
               }, demoDelayMs);
               
               AppLog.debug("PunchClient", "Demo mode: BLE scan is not going to start.");
               retValue = true;
            }
            else {
               bleController.isInRange();
            }
         }
      } catch (Exception e) {
         AppLog.debug("PunchClient", e.toString());
      }
      
      return retValue;
    }

   private void stopBadgeAnimation()
   {
      // Stops whichever AnimationDrawable the badge view currently holds.
      AnimationDrawable animation = getBadgeAnimation(null, -1);
      animation.stop();
      AppLog.debug("PunchClient", "badge stop animation");
   }

   private AnimationDrawable getBadgeAnimation(ImageView imageView, int animationDrawableResourceId)
   {
      // A null view means the badge view is looked up again. An id of -1 returns the current
      // drawable; any other id loads that drawable and installs it in the view. The cast requires
      // the drawable to be an AnimationDrawable.
      if(imageView == null)
         imageView = (ImageView)findViewById(R.id.intouchbadge);

      AnimationDrawable animation = null;
      if(animationDrawableResourceId == -1) {
         animation = (AnimationDrawable)imageView.getDrawable();
      } else {
         animation = (AnimationDrawable)getResources().getDrawable(animationDrawableResourceId, null);
         imageView.setImageDrawable(animation);
      }
      return animation;
   }

   private void showLocationDialog() {
      // No dialog is built once the activity is finishing.
      if (this.isFinishing()) {
         AppLog.debug("PunchClient", "badge status alert requested while the activity is finishing");
         return;
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // The dialog cannot be cancelled, so the user must pick a button. Allow opens the system
      // location settings without ending the flow, and Deny ends the flow.
      builder.setMessage(R.string.location_services_requested_title)
            .setCancelable(false)
            .setPositiveButton(R.string.button_text_allow, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                  startActivity(intent);
               }
            }).setNegativeButton(R.string.button_text_deny, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            AppLog.debug("PunchClient", "Location service is denied.  Exiting IntouchPunchActivity.");
            exitBadgeFlow();
         }
      });
      AlertDialog alert = builder.create();
      alert.show();
   }

   private void showSuccessAlert()
   {
      if (this.isFinishing()) {
         AppLog.debug("PunchClient", "badge status alert requested while the activity is finishing");
         return;
      }
      // Stops the badge, shows a dialog that cannot be cancelled and whose OK ends the flow,
      // vibrates for 2000 ms, and clears processing.
      stopBadgeAnimation();
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.alert_msg_success_inTouchBadge_title)
      .setMessage(R.string.alert_msg_success_inTouchBadge)
      .setCancelable(false)
      .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            exitBadgeFlow();
         }
      });
      AlertDialog alert = builder.create();
      alert.show();
      
      Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
      v.vibrate(2000);
      processing = false;
   }

   private void showResultDialog(final int title, final int message, final boolean exitSelfOnDismiss) {
      if (this.isFinishing()) {
         AppLog.debug("PunchClient", "badge status alert requested while the activity is finishing");
         return;
      }
      stopBadgeAnimation();
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(title)
       .setMessage(message)
       .setCancelable(false)
       .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
             dialog.cancel();
             // Success dialogs end the flow when dismissed. Failure dialogs reload bage_init and
             // start it again, so another swipe can be tried.
             if (exitSelfOnDismiss ) {
                exitBadgeFlow();
             }   
             else { 
                getBadgeAnimation(null, R.drawable.bage_init).start(); //reset
             }
          }
       });

      // runOnUiThread shows the dialog on the UI thread whichever thread calls this method.
      // processing is cleared right away, before the user dismisses the dialog.
      final AlertDialog dialog = builder.create();
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            dialog.show();
         }
      });
      processing = false;
   }

   private void exitBadgeFlow() {
      // finish is called only while the activity is not already finishing, so a later exit
      // request, for example from both a permission denial and a dialog, does nothing more.
      if ( ! this.isFinishing() ) {
         finish();
      }
   }
}
