/*
 * Tests the phone's Bluetooth LE badge punch against a time clock played by the test. The fixture
 * starts the stub server and grants permissions, and the shadows report BLE support, an enabled
 * adapter and GPS. openBadgeScreen logs on once so the badge FACP is stored, goes back to the
 * logon form, and opens the badge screen from its menu. advertise feeds scan results to every
 * registered scan callback, and answer gives the phone's GATT connection the clock's service. aes
 * and crc16 build and read the clock's frames with the key from the stub data. A third test drives
 * InTouchBleProvider alone to see a second clock stop the scan.
 */
package com.pelviza.mobile.android.punch;

import static com.pelviza.mobile.android.JobTestSupport.enterServer;
import static com.pelviza.mobile.android.JobTestSupport.logOnAndGoHome;
import static com.pelviza.mobile.android.JobTestSupport.nextStarted;
import static com.pelviza.mobile.android.JobTestSupport.open;
import static com.pelviza.mobile.android.JobTestSupport.openPreLogon;
import static com.pelviza.mobile.android.JobTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelviza.mobile.android.JobTestSupport;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bluetoothle.InTouchBleProvider;
import com.pelviza.mobile.android.bluetoothle.InTouchBleProviderListener;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.logon.NativeLogonActivity;
import com.pelviza.mobile.android.preferences.DefaultSettingsStore;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import stubserver.WorkforceServer;

/**
 * Bluetooth LE badge punch: from the logon form's menu the phone sends the badge to the time clock
 * in range. Robolectric's Bluetooth shadows are the radio; the test plays the clock: it advertises
 * the badge service, offers its token to read and takes the badge written back.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgePunchTest {

	/**
	 * The badge service UUID, carried in each advertisement and used as the GATT service; the two
	 * characteristic UUIDs differ from it only in the first group.
	 */
	private static final UUID SERVICE = UUID.fromString("E374FC01-2F4E-4217-A8B0-6F3FFAD37D50");
	private WorkforceServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void device() throws Exception {
		server = WorkforceServer.start(0);
		AbstractListCache.clearAll();
		// Scan and connect permissions are granted along with the location ones, so the badge
		// screen can scan and connect without prompting.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void badgeSwipedUpReachesTheClockInRange() throws Exception {
		IntouchPunchActivity badge = openBadgeScreen();
		// The swipe comes first; advertise only reaches scan callbacks that are already
		// registered.
		swipeUp(badge);
		BluetoothDevice clock = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:01");
		// Four advertisements 150 ms apart, each followed by the looper running its delayed work,
		// lead the phone to open the GATT connection that answer picks up.
		for (int i = 0; i < 4; i++) {
			advertise(clock, -50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		}
		// Eight token bytes give a frame of 1 length byte, 8 token bytes and 2 CRC bytes: 11 of
		// the 16 bytes in one AES block.
		byte[] token = { 7, 1, 2, 3, 4, 5, 6, 8 };
		BluetoothGatt gatt = answer(clock, token);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertEquals(app.getString(R.string.alert_msg_success_inTouchBadge), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The clock gets its token back with the badge number the server gave the phone.
		ByteBuffer sent = ByteBuffer.wrap(aes(Cipher.DECRYPT_MODE, "AES", shadowOf(gatt).getLatestWrittenBytes()));
		// Plain "AES" in the JDK means ECB with PKCS5 padding, which decryption strips. What
		// remains is a length byte, then the token, then a length byte, then the badge; for this
		// token the first byte is 8.
		byte[] tk = new byte[sent.get()];
		sent.get(tk);
		byte[] sk = new byte[sent.get()];
		sent.get(sk);
		assertArrayEquals(token, tk);
		assertEquals("4103", new String(sk, StandardCharsets.UTF_8));
	}

	@Test
	public void autoLogonIsNoDemoModeSoTheBadgeItemStaysHiddenBeforeAnyLogon() throws Exception {
		enterServer(openPreLogon(), server.getUrl());
		// Automatic logon is on, but no one has logged on here yet: there is no badge to send.
		new DefaultSettingsStore().setAutoLogon(app, true);
		NativeLogonActivity logon = open(NativeLogonActivity.class, nextStarted());
		assertFalse(shadowOf(logon).getOptionsMenu().findItem(R.id.app_menu_inTouchBadge).isVisible());
	}

	@Test
	public void secondClockHeardWithinTheRangeWindowStopsTheScanInsteadOfConnecting() throws Exception {
		// A one-slot array lets the anonymous listener record the stop reason, since a local it
		// captures must be effectively final.
		InTouchBleProviderListener.StopReason[] stopped = new InTouchBleProviderListener.StopReason[1];
		InTouchBleProvider provider = new InTouchBleProvider(app, new InTouchBleProviderListener() {
			@Override
			public void onStopped(StopReason reason) {
				stopped[0] = reason;
			}

			@Override
			public void onDeviceReady() {
			}

			@Override
			public void onScanFailed(int errorCode) {
			}
		});
		// The provider is driven directly, with no activity, so only its listener shows the
		// outcome.
		provider.scanInRange(3000, -60, 3);
		BluetoothDevice near = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:01");
		BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:02");
		// The near clock is heard strongly three times before the other one, all within 0.42 s.
		for (int i = 0; i < 3; i++) {
			advertise(near, -50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The other clock's advertisement falls between the near clock's third and fourth.
		advertise(other, -55);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		advertise(near, -50);
		shadowOf(Looper.getMainLooper()).idle();

		// The scan ends with SCAN_MULTIPLE_DEVICES, and no GATT connection was opened to the near
		// clock.
		assertEquals(InTouchBleProviderListener.StopReason.SCAN_MULTIPLE_DEVICES, stopped[0]);
		assertTrue(shadowOf(near).getBluetoothGatts().isEmpty());
	}

	/** A user who logged on before opens the badge screen from the logon form's menu. */
	private IntouchPunchActivity openBadgeScreen() throws Exception {
		// The online logon gives the phone a known user, and its gather stores the badge FACP
		// checked next.
		logOnAndGoHome(server.getUrl(), "dtran", "Tap-in4");
		// The badge-by-phone FACP, stored by the data gather each online logon starts.
		waitFor(() -> MobileDatabase.getDefaultInstance().getFacpCollection("103", new String[] { "EA_PUNCHBYPHONE" }).isAllowed("EA_PUNCHBYPHONE"));
		// Back on the pre-logon screen with the same server, the logon form now shows the badge
		// item.
		enterServer(openPreLogon(), server.getUrl());
		NativeLogonActivity logon = open(NativeLogonActivity.class, nextStarted());
		assertTrue(shadowOf(logon).getOptionsMenu().findItem(R.id.app_menu_inTouchBadge).isVisible());
		JobTestSupport.chooseMenuItem(logon, R.id.app_menu_inTouchBadge);
		return open(IntouchPunchActivity.class, nextStarted());
	}

	private static void swipeUp(IntouchPunchActivity badge) {
		// One upward drag at x 300 with no meta state: down at y 900, a move to 700 after 50 ms,
		// and up at 500 after 100 ms.
		long t = SystemClock.uptimeMillis();
		badge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 900, 0));
		badge.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 700, 0));
		badge.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 500, 0));
	}

	/** One advertisement of the badge service, as the scan hands it to the app. */
	private void advertise(BluetoothDevice clock, int rssi) {
		// Of the 21 bytes, 18 are used: a length byte of 17 (the type byte plus 16 UUID bytes),
		// the type byte, and the UUID with its low half first, little-endian. The last 3 bytes
		// stay zero.
		ByteBuffer adv = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
		adv.put((byte) 17).put((byte) 0x07).putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
		// The timestamp comes from the elapsed-realtime clock, the one ScanResult timestamps are
		// based on.
		ScanResult result = new ScanResult(clock, ScanRecord.parseFromBytes(adv.array()), rssi, SystemClock.elapsedRealtimeNanos());
		for (ScanCallback callback : shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
			// Every callback registered on the shadow scanner gets the result; 1 is
			// ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
			callback.onScanResult(1, result);
		}
	}

	/**
	 * The clock accepts the phone's connection with the badge service: its token, framed with
	 * length and CRC and encrypted with the clocks' key, to read; a characteristic to write to.
	 */
	private BluetoothGatt answer(BluetoothDevice clock, byte[] token) throws Exception {
		// The first GATT the app opened to this clock; get(0) throws if the app never connected.
		BluetoothGatt gatt = shadowOf(clock).getBluetoothGatts().get(0);
		byte[] frame = new byte[16];
		// Frame layout: token length, token, CRC high byte, CRC low byte, then zero fill to 16
		// bytes; with 8 token bytes the CRC sits at indexes 9 and 10.
		frame[0] = (byte) token.length;
		System.arraycopy(token, 0, frame, 1, token.length);
		// The CRC covers only the length byte and the token, 9 bytes here.
		int crc = crc16(Arrays.copyOf(frame, token.length + 1));
		frame[token.length + 1] = (byte) (crc >> 8);
		frame[token.length + 2] = (byte) crc;
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(UUID.fromString("E374FC02-2F4E-4217-A8B0-6F3FFAD37D50"),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		// NoPadding needs the frame to be exactly one 16-byte AES block; tokens of up to 13 bytes
		// fit in it.
		read.setValue(aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", frame));
		service.addCharacteristic(read);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("E374FC03-2F4E-4217-A8B0-6F3FFAD37D50"),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		// The service is made discoverable before the connection is reported, so discovery after
		// the connect can find it.
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(clock.getAddress());
		return gatt;
	}

	private byte[] aes(int mode, String transformation, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		// Both encrypting the clock's frame and decrypting the phone's write use the key stored in
		// Base64 under clockKey in the stub server's data.
		cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(server.data.root("server").get("clockKey")), "AES"));
		return cipher.doFinal(data);
	}

	/** CRC-16/CCITT-FALSE, the clocks' frame check. */
	private static int crc16(byte[] data) {
		// Starts from 0xFFFF. Each byte is XORed into the high half and shifted out one bit at a
		// time, with the polynomial 0x1021 XORed in whenever the top bit was set.
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		// Left shifts let bits pile up above bit 15, so the mask keeps the 16-bit check; the
		// caller writes its high byte first.
		return crc & 0xFFFF;
	}
}
