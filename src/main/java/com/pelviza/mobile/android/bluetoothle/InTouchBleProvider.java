package com.pelviza.mobile.android.bluetoothle;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bluetoothle.InTouchBleProviderListener.StopReason;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Scan for a Bluetooth LE peripheral that advertises a specific service UUID.
 * The Bluetooth classes used here work with API level 21 or later.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class InTouchBleProvider implements BleProvider {

    /**
     * Every log line carries this prefix so the provider's messages can be filtered apart from the
     * shared log tag.
     */
    private static final String LOG_PREFIX = "InTouchBleProvider - ";
    /**
     * After a write is accepted, the write-completion callback must arrive within this many
     * milliseconds. Otherwise the listener gets UNKNOWN_ERROR.
     */
    private static final int WRITE_TIMEOUT_MS = 2000;

    /**
     * Per-device sighting counters. totalCount counts every scan result for the device. rssiCount
     * counts only results whose RSSI was at or above rssiThreshold. For example, 10 sightings with
     * 4 strong ones gives totalCount 10 and rssiCount 4.
     */
    private static class PeripheralInfo {

        private final BluetoothDevice device;
        private int totalCount;
        private int rssiCount;

        public PeripheralInfo(BluetoothDevice device, int totalCount, int rssiCount) {
            this.device = device;
            this.totalCount = totalCount;
            this.rssiCount = rssiCount;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public int getRssiCount() {
            return rssiCount;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void incrementRssiCount() {
            rssiCount++;
        }

        public void incrementTotalCount() {
            totalCount++;
        }

        public void setRssiCount(int rssiCount) {
            this.rssiCount = rssiCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        /**
         * If reading the address throws, the counters are still logged without it, so a log call
         * never fails.
         */
        @Override
        public String toString() {
            String output;
            try {
                output = String.format("Peripheral: %s RSSI count: %d, totalCount: %d", device.getAddress(), rssiCount, totalCount);
            } catch (Exception e) {
                AppLog.debug("UKGMobile", LOG_PREFIX + "PeripheralInfo toString: " + e.toString());
                output = String.format("RSSI count: %d, totalCount: %d", rssiCount, totalCount);
            }
            return output;
        }
    }

    /**
     * Carries data through Message.obj to callbackHandler. A scan event has only scanResult set. A
     * GATT event has only gatt and characteristic set, and scanResult stays null.
     */
    private static class GattEvent {

        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic characteristic;
        private ScanResult scanResult;

        public GattEvent(ScanResult scanResult) {
            this.scanResult = scanResult;
        }

        public BluetoothGattCharacteristic getCharacteristic() {
            return characteristic;
        }

        public BluetoothGatt getGatt() {
            return gatt;
        }

        public ScanResult getScanResult() {
            return scanResult;
        }

        public GattEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            this.gatt = gatt;
            this.characteristic = characteristic;
        }
    }

    /**
     * Reason NONE means the exchange succeeded and is reported through onDeviceReady. Any other
     * reason goes to onStopped. If disconnect throws, the exception is only logged and the
     * listener is not told.
     */
    private void disconnectGatt(final BluetoothGatt gatt, StopReason reason) {
        try {
            gatt.disconnect();
            if (reason == StopReason.NONE) {
                listener.onDeviceReady();
            } else {
                notifyListener(reason);
            }
        } catch (Exception e) {
            AppLog.debug("UKGMobile", LOG_PREFIX + "Gatt disconnect exception: " + e.toString());
        }
    }

    /**
     * Starts the read of the FC02 characteristic in the FC01 service. The value arrives in
     * onCharacteristicRead. A rejected read is only logged, so the listener learns nothing from
     * this path.
     */
    private void discoverCharacteristic(BluetoothGatt gatt) {
        BluetoothGattService gattService;
        BluetoothGattCharacteristic gattCharacteristic;

        gattService = gatt.getService(UUID.fromString("E374FC01-2F4E-4217-A8B0-6F3FFAD37D50"));

        if (gattService == null) {
            AppLog.debug("UKGMobile", LOG_PREFIX + "Unable to get inTouch Service.");
            disconnectGatt(gatt, StopReason.UNKNOWN_ERROR);
            return;
        }

        gattCharacteristic = gattService.getCharacteristic(UUID.fromString("E374FC02-2F4E-4217-A8B0-6F3FFAD37D50"));

        if (gattCharacteristic != null) {
            boolean success;

            success = gatt.readCharacteristic(gattCharacteristic);

            if (!success) {
                AppLog.debug("UKGMobile", LOG_PREFIX + "gatt.readCharacteristic failed");
            }
        }
    }

    private void notifyListener(StopReason reason) {
        listener.onStopped(reason);
    }

    /**
     * Runs on callbackHandler's thread, so the counters and lists are only touched from one
     * thread. Every device in seenDevices has exactly one matching entry in peripherals.
     */
    private void processScanResult(ScanResult result) {
        // connecting is set just before connectGatt. Results already queued on the handler are
        // dropped here.
        if (connecting) {
            // Ignore results while a connection to a device is in progress.
            AppLog.debug("UKGMobile", LOG_PREFIX + "processScanResult -  Stop processing the result....");
            return;
        }
        PeripheralInfo peripheralInfo;
        BluetoothDevice device = result.getDevice();
        int rssi = result.getRssi();
        if (seenDevices.contains(device)) {

            peripheralInfo = null;

            // Linear search. peripherals holds only the devices that pass the service filter of
            // the current scan.
            for (PeripheralInfo p : peripherals) {
                if (p.getDevice().equals(device)) {
                    peripheralInfo = p;
                    break;
                }
            }

            if (peripheralInfo != null) {
                String address;

                peripheralInfo.incrementTotalCount();

                address = device.getAddress();
                AppLog.debug("UKGMobile",
                        String.format("%s Update Peripheral: %s, RSSI value: %d, scan count: %d",
                                LOG_PREFIX, address != null ? address : "", rssi, peripheralInfo.getTotalCount()));

                if (rssi >= rssiThreshold) {
                    peripheralInfo.incrementRssiCount();
                }

                // Gives up on a device that has been seen often without enough strong sightings.
                // With scanCountThreshold 5, a device seen 150 times but strong only 3 times stops
                // the scan with SCAN_FAILED. The timeout is cancelled first so it cannot report a
                // second stop.
                if (peripheralInfo.getRssiCount() < scanCountThreshold && peripheralInfo.getTotalCount() >= MIN_SCAN_COUNT) {
                    cancelTimeout();
                    stopScanWithReason(StopReason.SCAN_FAILED);
                    AppLog.debug("UKGMobile", LOG_PREFIX + "No inTouch devices detected in vicinity for scan count of " + peripheralInfo.getTotalCount());
                }
            }

        } else {
            String address;
            // First sighting.

            seenDevices.add(device);
            address = device.getAddress();
            AppLog.debug("UKGMobile",
                    String.format("%s New Peripheral: %s, RSSI value: %d", LOG_PREFIX, address != null ? address : "", rssi));
            if (rssi >= rssiThreshold) {
                peripherals.add(new PeripheralInfo(device, 1, 1));
            } else {
                peripherals.add(new PeripheralInfo(device, 1, 0));
            }

            // -1 marks that no result has been seen since the last reset. The range window is
            // measured from the first sighting.
            if (firstResultTime == -1) {
                // Store the first result time.  we count from here to determine if the device is in range.
                firstResultTime = SystemClock.elapsedRealtime();
            }
        }

        // The range window is rangeThreshold seconds from the first sighting. Until it is exceeded,
        // results only update the counters.
        if ((SystemClock.elapsedRealtime() - firstResultTime) > rangeThreshold * 1000) {
            // We have exceeded the range window, now it is time to evaluate the devices we saw within the window.
            int inRangeCount = 0;
            PeripheralInfo inRangeDevice = null;

            // Any device with at least one strong sighting counts as in range, whatever its total.
            for (PeripheralInfo info : peripherals) {
                if (info.getRssiCount() > 0) {
                    inRangeCount++;
                    inRangeDevice = info;
                }
            }

            if (inRangeCount == 0 || inRangeDevice == null) {
                AppLog.debug("UKGMobile", LOG_PREFIX + "No inTouch devices detected within range: " + rssiThreshold);
            } else { // There is one or more devices within range
                // More than one device in range is reported rather than connecting to an arbitrary
                // one.
                if (inRangeCount > 1) {
                    AppLog.debug("UKGMobile", LOG_PREFIX + "Multiple devices detected: " + inRangeCount);
                    stopScanWithReason(StopReason.SCAN_MULTIPLE_DEVICES);
                } else { // One device is within range
                    // A single in-range device still needs scanCountThreshold strong sightings.
                    // Until then nothing happens and the scan continues.
                    if (inRangeDevice.getRssiCount() >= scanCountThreshold) {
                        // Set before connecting so that late scan results are ignored. The timeout
                        // is cancelled so it cannot fire during the GATT exchange.
                        connecting = true;
                        cancelTimeout();
                        AppLog.debug("UKGMobile", LOG_PREFIX + "Connecting to inTouch: " + inRangeDevice.toString());
                        inRangeDevice.getDevice().connectGatt(context, false, gattCallback);
                        // The listener hears FOUND_DEVICE when the connection is started, not when
                        // it completes. The outcome of the exchange arrives later through
                        // onDeviceReady or onStopped.
                        stopScanWithReason(StopReason.FOUND_DEVICE);
                    }
                }
            }
        }
    }

    /**
     * Turns the value read from FC02 into the payload written to FC03. Failures on data from the
     * peripheral report CANNOT_DECRYPT. Failures in the stored logon data or in local steps report
     * UNKNOWN_ERROR. Every failure disconnects.
     */
    private void handleCharacteristicValue(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        LogonResponse logonResponse;
        byte[] inTouchData;
        byte[] encryptedInTouchData = null;

        // A null value or any other characteristic UUID is ignored. In that case no write, timer
        // or listener call follows.
        inTouchData = characteristic.getValue();

        if (inTouchData != null) {
            AppLog.debug("UKGMobile", LOG_PREFIX + "Characteristic UUID:" + characteristic.getUuid().toString());
            if (characteristic.getUuid().toString().equalsIgnoreCase("E374FC02-2F4E-4217-A8B0-6F3FFAD37D50")) {
                // The stored logon settings supply all key material. Without them no payload can
                // be built.
                logonResponse = AppPreferences.getLogonSettings(context);

                if (logonResponse == null) {
                    AppLog.debug("UKGMobile", LOG_PREFIX + "Mobile Badge screen: Previous Logon information is not available.");
                    disconnectGatt(gatt, StopReason.UNKNOWN_ERROR);
                    return;
                }

                String uid = logonResponse.primaryServerId;
                String sid = logonResponse.secondaryServerId;
                String cbn = logonResponse.currentBadgeNumber;

                try {
                    byte[] uidBytes = BadgeCrypto.decodeBase64(uid);
                    byte[] sidBytes = BadgeCrypto.decodeBase64(sid);
                    byte[] cbnBytes = BadgeCrypto.decodeBase64(cbn);

                    final BadgeCrypto.CipherType aes = BadgeCrypto.CipherType.AES;

                    // sk comes from two nested AES decryptions over the three stored logon values.
                    // Only a null from the outer call is checked here.
                    byte[] sk = BadgeCrypto.decrypt(aes, cbnBytes, BadgeCrypto.decrypt(aes, sidBytes, uidBytes));
                    if (sk == null) {
                        AppLog.debug("UKGMobile", LOG_PREFIX + "Badge decryption failed.");
                        disconnectGatt(gatt, StopReason.UNKNOWN_ERROR);
                        return;
                    } else {
                        AppLog.debug("UKGMobile", LOG_PREFIX + "Decrypted badge.");
                    }

                    // The peripheral's data is decrypted without padding using the uid bytes. The
                    // same bytes encrypt the reply further down.
                    inTouchData = BadgeCrypto.decrypt(BadgeCrypto.CipherType.AES_NO_PADDING, inTouchData, uidBytes);
                    if (inTouchData == null) {
                        AppLog.debug("UKGMobile", LOG_PREFIX + "Can not decrypt token data.");
                        disconnectGatt(gatt, StopReason.CANNOT_DECRYPT);
                        return;
                    } else {
                        AppLog.debug("UKGMobile", LOG_PREFIX + "Decrypted inTouch Data.");
                    }

                    byte[] tk = BadgeCrypto.unwrapInTouchToken(inTouchData);
                    if (tk == null) {
                        disconnectGatt(gatt, StopReason.CANNOT_DECRYPT);
                        return;
                    } else {
                        AppLog.debug("UKGMobile", LOG_PREFIX + "Decrypted token.");
                    }

                    // The unwrapped token is repackaged with sk and encrypted before being written
                    // back.
                    byte[] cd = BadgeCrypto.packLengthPrefixed(tk, sk);
                    if (cd == null) {
                        disconnectGatt(gatt, StopReason.UNKNOWN_ERROR);
                        return;
                    } else {
                        AppLog.debug("UKGMobile", LOG_PREFIX + "Decrypted Package for InTouch.");
                    }

                    encryptedInTouchData = BadgeCrypto.encrypt(aes, cd, uidBytes);

                    BluetoothGattService gattInTouchService = gatt.getService(UUID.fromString("E374FC01-2F4E-4217-A8B0-6F3FFAD37D50"));

                    if (gattInTouchService == null) {
                        AppLog.debug("UKGMobile", LOG_PREFIX + "Gatt getService for found for UUID: E374FC01-2F4E-4217-A8B0-6F3FFAD37D50");
                    }

                    BluetoothGattCharacteristic gattCharacteristic = gattInTouchService.getCharacteristic(UUID.fromString("E374FC03-2F4E-4217-A8B0-6F3FFAD37D50"));

                    if (gattCharacteristic == null) {
                        AppLog.debug("UKGMobile", LOG_PREFIX + "GATT Characteristic not found for UUID: E374FC03-2F4E-4217-A8B0-6F3FFAD37D50");
                    } else {
                        boolean success;
                        gattCharacteristic.setWriteType(16);
                        // WRITE_TYPE_DEFAULT is write-with-response, so onCharacteristicWrite
                        // reports the peripheral's acknowledgement. The setWriteType(16) call just
                        // above is overwritten by this line.
                        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        gattCharacteristic.setValue(encryptedInTouchData);
                        success = gatt.writeCharacteristic(gattCharacteristic);

                        if (!success) {
                            AppLog.debug("UKGMobile", LOG_PREFIX + "GATT write failed for UUID:E374FC03-2F4E-4217-A8B0-6F3FFAD37D50");
                        } else {
                            AppLog.debug("UKGMobile", LOG_PREFIX + "GATT write successful for UUID:E374FC03-2F4E-4217-A8B0-6F3FFAD37D50");
                            // writeCompleted is cleared only when the write was accepted.
                            // onCharacteristicWrite sets it again, and disconnect() also sets it
                            // to silence this timer.
                            writeCompleted = false;
                        }
                        // The timer is posted even if writeCharacteristic returned false. It
                        // reports UNKNOWN_ERROR unless writeCompleted is true by then.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!writeCompleted) {
                                    AppLog.debug("UKGMobile", LOG_PREFIX + "BLE Write characteristics timed out.");
                                    disconnectGatt(gatt, StopReason.UNKNOWN_ERROR);
                                }
                            }
                        }, WRITE_TIMEOUT_MS);
                    }

                } catch (Exception e) {
                    // Any exception in the chain ends the exchange with UNKNOWN_ERROR.
                    AppLog.debug("UKGMobile", LOG_PREFIX + "readCharacteristicValue exception: " + e.toString());
                    disconnectGatt(gatt, StopReason.UNKNOWN_ERROR);
                    return;
                }
            }

        }

    }

    /**
     * Called when a scan starts and on every stop. It also cancels the out-of-range timeout so a
     * stale timer cannot end the next scan.
     */
    private void resetState() {
        connecting = false;
        writeCompleted = false;
        firstResultTime = -1;
        cancelTimeout();
        seenDevices.clear();
        peripherals.clear();
    }

    /**
     * Clearing scanner makes a second stop a no-op. It also makes onScanResult drop results
     * delivered after stopScan.
     */
    private void stopLeScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    /**
     * The provider is stopped and reset before the listener is told. A listener that starts a new
     * scan from onStopped therefore begins from a clean state.
     */
    private void stopScanWithReason(StopReason reason) {
        AppLog.debug("UKGMobile", LOG_PREFIX + "Stop scan: " + reason.toString());
        stopLeScan();
        resetState();
        notifyListener(reason);
    }


    /**
     * A device must be seen at least this many times before a lack of strong sightings stops the
     * scan.
     */
    private static final int MIN_SCAN_COUNT = 150;
    private BluetoothAdapter adapter = null;
    private final double rangeThreshold = 0.42;
    private boolean connecting, writeCompleted;

    private Context context;
    private long firstResultTime;
    private final Handler handler = new Handler();
    private InTouchBleProviderListener listener;
    /**
     * Fires timeoutMS after scanInRange unless a decision or a scan failure cancels it first.
     */
    private final Runnable outOfRangeTimeout = new Runnable() {

        @Override
        public void run() {

            stopScanWithReason(StopReason.SCAN_TIMEOUT_OUT_OF_RANGE);
        }
    };
    private final Set<BluetoothDevice> seenDevices = new HashSet<BluetoothDevice>();
    private final List<PeripheralInfo> peripherals = new ArrayList<PeripheralInfo>();

    private void cancelTimeout() {

        handler.removeCallbacks(outOfRangeTimeout);
    }

    private BluetoothLeScanner scanner = null;

    private int rssiThreshold;
    private int scanCountThreshold;

    /**
     * Scan and GATT callbacks arrive on binder threads. Posting them here moves the processing
     * onto the looper of the thread that created this provider.
     */
    private Handler callbackHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_SCAN_RESULT:

                    GattEvent event = (GattEvent) msg.obj;
                    ScanResult result = event.getScanResult();
                    processScanResult(result);
                    break;

                case MSG_CHARACTERISTIC_READ:

                    event = (GattEvent) msg.obj;
                    BluetoothGattCharacteristic ch = event.getCharacteristic();
                    BluetoothGatt gatt = event.getGatt();
                    handleCharacteristicValue(gatt, ch);
                    break;

                // Reports the error without disconnecting. The gatt was already closed in
                // onConnectionStateChange.
                case MSG_GATT_ERROR:

                    notifyListener(StopReason.UNKNOWN_ERROR);
                    break;

                // Only a successful write to FC03 is posted with this code. Disconnecting with
                // NONE then signals onDeviceReady.
                case MSG_WRITE_SUCCESS:

                    event = (GattEvent) msg.obj;
                    gatt = event.getGatt();
                    disconnectGatt(gatt, StopReason.NONE);
                    break;

                case MSG_BAD_CONNECTION:

                    notifyListener(StopReason.BAD_CONNECTION);
                    break;

                default:

                    super.handleMessage(msg);

                    break;

            }
        }
    };

    static final int MSG_SCAN_RESULT = 1;
    static final int MSG_CHARACTERISTIC_READ = 2;
    static final int MSG_GATT_ERROR = 3;
    static final int MSG_WRITE_SUCCESS = 4;
    static final int MSG_BAD_CONNECTION = 5;

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        /**
         * Callback indicating when GATT client has connected/disconnected to/from a remote
         * GATT server.
         *
         * @param gatt     GATT client
         * @param status   Status of the connect or disconnect operation.
         *                 {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
         * @param newState Returns the new connection state. Can be one of {@link BluetoothProfile#STATE_DISCONNECTED}
         *                 or {@link BluetoothProfile#STATE_CONNECTED}
         */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {

            AppLog.debug("UKGMobile", String.format("%s BluetoothGattCallback: onConnectionStateChange. Status: %d, State: %d", LOG_PREFIX, status, newState));

            // Status 133 closes the client immediately and reports UNKNOWN_ERROR through
            // callbackHandler.
            if (133 == status) {
                AppLog.debug("UKGMobile", LOG_PREFIX + "Got status 133 bug.  Closing gatt.");
                gatt.close();
                callbackHandler.obtainMessage(MSG_GATT_ERROR).sendToTarget();
                return;
            }

            // Services are discovered only after a successful connect. The characteristic read
            // follows in onServicesDiscovered.
            if (status == BluetoothGatt.GATT_SUCCESS && BluetoothProfile.STATE_CONNECTED == newState) {
                AppLog.debug("UKGMobile", LOG_PREFIX + "BluetoothGattCallback: calling discoverServices");
                gatt.discoverServices();
            } else if ((newState != BluetoothProfile.STATE_DISCONNECTED) && (status != BluetoothGatt.GATT_SUCCESS)) {
                if (status != BluetoothGatt.GATT_SUCCESS && BluetoothProfile.STATE_CONNECTED != newState) {
                    AppLog.debug("UKGMobile", LOG_PREFIX + "Bad connection sate.  Disconnecting gatt");
                    // This path calls disconnectGatt directly on the GATT callback thread, not
                    // through callbackHandler. The listener receives BAD_CONNECTION from that
                    // thread.
                    disconnectGatt(gatt, StopReason.BAD_CONNECTION);
                }
            } else {
                // This branch is reached on any disconnect and on successful non-connected states.
                // disconnectGatt only calls disconnect(), so the client is released here when the
                // disconnected state arrives.
                AppLog.debug("UKGMobile", LOG_PREFIX + "Closing Gatt Connection.");
                gatt.close();
                if (status != BluetoothGatt.GATT_SUCCESS && !writeCompleted) {
                    callbackHandler.obtainMessage(MSG_BAD_CONNECTION).sendToTarget();
                }
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            AppLog.debug("UKGMobile", String.format("%s BluetoothGattCallback: onServicesDiscovered. Status: %d ", LOG_PREFIX, status));

            // A failed discovery disconnects and reports UNKNOWN_ERROR. No read starts.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                discoverCharacteristic(gatt);
            } else {
                disconnectGatt(gatt, StopReason.UNKNOWN_ERROR);
            }
        }

        /**
         * Callback reporting the result of a characteristic read operation.
         *
         * @param gatt           GATT client
         * @param characteristic Characteristic that was read from the associated
         *                       remote device.
         * @param status         {@link BluetoothGatt#GATT_SUCCESS} if the read operation
         *                       was completed successfully.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            AppLog.debug("UKGMobile", String.format("%s BluetoothGattCallback: onCharacteristicRead. Status: %d ", LOG_PREFIX, status));
            // Failed reads are not forwarded, so the exchange stops here without a listener call.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                GattEvent event = new GattEvent(gatt, characteristic);
                callbackHandler.obtainMessage(MSG_CHARACTERISTIC_READ, event).sendToTarget();
            }

        }

        /**
         * Callback indicating the result of a characteristic write operation.
         * <p>If this callback is invoked while a reliable write transaction is
         * in progress, the value of the characteristic represents the value
         * reported by the remote device. An application should compare this
         * value to the desired value to be written. If the values don't match,
         * the application must abort the reliable write transaction.
         *
         * @param gatt           GATT client
         * @param characteristic Characteristic that was written to the associated
         *                       remote device.
         * @param status         The result of the write operation
         *                       {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            AppLog.debug("UKGMobile", String.format("%s BluetoothGattCallback: onCharacteristicWrite. Status: %d ", LOG_PREFIX, status));

            // Status 133 is treated the same as success for a write.
            if (status == BluetoothGatt.GATT_SUCCESS || 133 == status) {
                writeCompleted = true;
                AppLog.debug("UKGMobile", LOG_PREFIX + "onCharacteristicWrite: " + characteristic.getUuid().toString());
                if (characteristic.getUuid().toString().equalsIgnoreCase("E374FC03-2F4E-4217-A8B0-6F3FFAD37D50")) {
                    AppLog.debug("UKGMobile", LOG_PREFIX + "Write successful to inTouch.");
                    GattEvent event = new GattEvent(gatt, characteristic);
                    callbackHandler.obtainMessage(MSG_WRITE_SUCCESS, event).sendToTarget();
                }
            }
        }

        /**
         * Callback triggered as a result of a remote characteristic notification.
         *
         * @param gatt           GATT client the characteristic
         * @param characteristic Characteristic that has been updated as a result
         *                       of a remote notification event.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            AppLog.debug("UKGMobile", LOG_PREFIX + "BluetoothGattCallback: onCharacteristicChanged");
            AppLog.debug("UKGMobile", LOG_PREFIX + "onCharacteristicChanged: " + characteristic.getUuid().toString());

        }


        /**
         * Callback indicating the result of a descriptor read operation.
         *
         * @param gatt       GATT client
         * @param descriptor Descriptor that was read from the associated
         *                   remote device.
         * @param status     {@link BluetoothGatt#GATT_SUCCESS} if the read operation
         *                   was completed successfully
         */
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            AppLog.debug("UKGMobile", String.format("%s BluetoothGattCallback: onDescriptorRead. Status: %d ", LOG_PREFIX, status));
        }

        /**
         * Callback indicating the result of a descriptor write operation.
         *
         * @param gatt       GATT client
         * @param descriptor Descriptor that was written to the associated
         *                   remote device.
         * @param status     The result of the write operation
         *                   {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            AppLog.debug("UKGMobile", String.format("%s BluetoothGattCallback: onDescriptorWrite. Status: %d ", LOG_PREFIX, status));
        }

        /**
         * Callback indicating the result of a reliable write transaction.
         *
         * @param gatt   GATT client
         * @param status {@link BluetoothGatt#GATT_SUCCESS} if the reliable write
         *               transaction was executed successfully
         */
        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

            AppLog.debug("UKGMobile", String.format("%s BluetoothGattCallback: onReliableWriteCompleted. Status: %d ", LOG_PREFIX, status));
        }

        /**
         * Callback reporting the RSSI for a remote device connection.
         * <p>This callback is triggered in response to the
         * {@link BluetoothGatt#readRemoteRssi} function. The rssi field contains
         * the remote RSSI value if the status field is {@link BluetoothGatt#GATT_SUCCESS}.
         * If a remote RSSI read was triggered by a previous call to
         * {@link BluetoothGatt#readRemoteRssi} while reading the remote RSSI is
         * already in process, an <code>error</code> GATT status will be reported.
         *
         * @param gatt   GATT client
         * @param rssi   The remote RSSI value
         * @param status {@link BluetoothGatt#GATT_SUCCESS} if the RSSI was read
         *               successfully
         */
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

            AppLog.debug("UKGMobile", String.format("%s BluetoothGattCallback: onReadRemoteRssi. RSSI: %d, Status: %d ", LOG_PREFIX, rssi, status));
        }

        /**
         * Callback indicating the MTU for a given device connection has changed.
         * <p>This callback is triggered in response to the
         * {@link BluetoothGatt#requestMtu} function, or in response to a connection
         * event. The mtu field contains the used MTU if the status field is
         * {@link BluetoothGatt#GATT_SUCCESS}.
         *
         * @param gatt   GATT client
         * @param mtu    The new MTU size
         * @param status {@link BluetoothGatt#GATT_SUCCESS} if the MTU has been changed
         *               successfully
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

            AppLog.debug("UKGMobile", String.format("%s BluetoothGattCallback: onMtuChanged. MTU: %d, Status: %d ", LOG_PREFIX, mtu, status));
        }

    };

    private ScanCallback scanCallback;

    /**
     * Throws a plain Exception for a null argument, a missing Bluetooth manager or adapter, or a
     * device without BLE. The fields are assigned only after all checks pass.
     */
    public InTouchBleProvider(Context context, InTouchBleProviderListener listener) throws Exception {
        super();

        if (context == null) {
            throw new Exception(("InTouchBleProvider initialization failure"));
        }

        if (listener == null) {
            throw new Exception(("InTouchBleProviderListener initialization failure"));
        }

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            throw new Exception(("BluetoothManager initialization failure"));
        }
        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            throw new Exception(("BluetoothAdapter initialization failure"));
        }


        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new Exception(("BLE feature not supported by the device"));
        }

        this.context = context;
        this.listener = listener;

        this.scanCallback = new ScanCallback() {

            /**
             * Callback when batch results are delivered.
             *
             * @param results List of scan results that are previously scanned.
             */
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                AppLog.debug("UKGMobile", LOG_PREFIX + "ScanCallback: onBatchScanResults.");

                // Batch results are not counted. The settings in scanInRange set no report delay,
                // so results arrive through onScanResult.
                super.onBatchScanResults(results);
            }

            /**
             * Callback when scan failed.
             *
             * @param errorCode Error code (one of SCAN_FAILED_*) for scan failure.
             */
            @Override
            public void onScanFailed(int errorCode) {

                // Cancels only the timeout. The state is not reset and onStopped is not called,
                // because the failure is reported through onScanFailed instead.
                cancelTimeout();

                AppLog.debug("UKGMobile", LOG_PREFIX + "ScanCallback: onScanFailed - " + errorCode);

                listener.onScanFailed(errorCode);
            }

            /**
             * Callback when a BLE advertisement has been found.
             *
             * @param callbackType Determines how this callback was triggered. Could be one of
             *                     {@link ScanSettings#CALLBACK_TYPE_ALL_MATCHES},
             *                     {@link ScanSettings#CALLBACK_TYPE_FIRST_MATCH} or
             *                     {@link ScanSettings#CALLBACK_TYPE_MATCH_LOST}
             * @param result       A Bluetooth LE scan result.
             */
            @Override
            public void onScanResult(int callbackType, ScanResult result) {

                ScanRecord scanRecord = result.getScanRecord();

                // Records without service UUIDs are dropped before any counting.
                if (scanRecord.getServiceUuids() == null) {
                    return;
                }

                // Results arriving during a connection or after the scanner was cleared are not
                // queued.
                if (connecting || scanner == null) {
                    AppLog.debug("UKGMobile", LOG_PREFIX + "onScanResult -  Stop processing the result....");

                } else {

                    GattEvent event = new GattEvent(result);
                    callbackHandler.obtainMessage(MSG_SCAN_RESULT, event).sendToTarget();
                }
            }

        };
    }


    @Override
    public boolean isConnected() {
        return adapter.isEnabled();
    }

    /**
     * Returns true once scanning has started. The outcome is delivered later through the listener.
     */
    @Override
    public boolean scanInRange(int timeoutMS, int rssiThreshold, int scanCountThreshold) {

        if (adapter == null) {
            AppLog.debug("UKGMobile", LOG_PREFIX + "BLE Adapter is null.");
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // Clears the counters and any pending timeout from a previous scan before the new
        // thresholds apply.
        resetState();

        this.rssiThreshold = rssiThreshold;
        this.scanCountThreshold = scanCountThreshold;

        // Classic discovery is cancelled so it does not compete with the LE scan.
        adapter.cancelDiscovery();

        scanner = adapter.getBluetoothLeScanner();

        if (scanner == null) {
            AppLog.debug("UKGMobile", LOG_PREFIX + "BLE Scanner is null.");
            return false;
        }

        // Posted before the scan starts. If getBluetoothLeScanner returned null, the method
        // returned false before this point, so no timer is left behind.
        handler.postDelayed(outOfRangeTimeout, timeoutMS);

        // Only advertisers of the FC01 service are reported, so every counted device offers that
        // service.
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("E374FC01-2F4E-4217-A8B0-6F3FFAD37D50")).build();
        List<ScanFilter> filters = new ArrayList<ScanFilter>(1);
        filters.add(filter);
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        AppLog.debug("UKGMobile", LOG_PREFIX + "Start scan");
        scanner.startScan(filters, settings, scanCallback);
        return true;
    }

    /**
     * Stops scanning and silences the write timer. It neither closes an open GATT connection nor
     * notifies the listener.
     */
    @Override
    public void disconnect() {
        cancelTimeout();
        writeCompleted = true;
        stopLeScan();
    }
}
