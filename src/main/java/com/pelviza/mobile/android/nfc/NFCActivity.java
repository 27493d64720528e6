package com.pelviza.mobile.android.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.preferences.AppPreferences;

/**
 * Receives NDEF-discovered intents, passes the raw messages to NFCReaderService and finishes, so
 * the tag is processed in the background.
 */
public class NFCActivity extends Activity {

	private void handleNfcIntent(Intent intent) {
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			AppPreferences.isUserAuthenticated(KronosMobile.getInstance());
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			Intent serviceIntent = new Intent(this, NFCReaderService.class);
			serviceIntent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, rawMsgs);
			startService(serviceIntent);
			// Only finishes for NDEF intents; any other action leaves the activity open.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleNfcIntent(getIntent());
	}

	// This is only called if the activity previously existed, thus allowing the
	// NFC read to happen without waiting on further user input.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleNfcIntent(intent);
	}
}
