/*
 * Background service that turns an NDEF message delivered in its intent into a stored NFC tag.
 * handleMessages first checks the NFC capability and that the user is authenticated or offline
 * mode is enabled. It takes the first message, and findPayload decodes as ASCII the first record
 * whose type matches the app's own type string. parsePayload loads that text as XML into a
 * container and fills in a missing transfer string. A container with an NFC id is saved through
 * NfcTagStore and announced as a discovery event; anything else clears the store or only shows an
 * invalid-tag toast.
 */
package com.pelviza.mobile.android.nfc;

import android.app.IntentService;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.xml.nfc.NfcContainer;
import com.pelviza.mobile.android.bean.xml.nfc.NfcTag;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.nio.charset.Charset;

import org.restlet.data.MediaType;
import org.restlet.representation.StringRepresentation;

public class NFCReaderService extends IntentService {

	public static final Charset asciiCharset = Charset.forName("US-ASCII");

	public NFCReaderService() {
		super("NFCReaderService");
	}

	private void logMessage(String message) {
		AppLog.info("WorkforceApp", "NFCReaderService::" + message);
	}

	/**
	 * onHandleIntent runs on a worker thread, so the toast is posted to the main looper to be
	 * shown.
	 */
	private void showToast(final int msg) {
		final String message = KronosMobile.getInstance().getString(msg);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(KronosMobile.getInstance(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Returns null for a null payload or when loading throws, and handleMessages treats null as an
	 * invalid tag. The discover toast appears once loading succeeds, before the NFC id is checked,
	 * so a tag that loads without an id shows both the discover toast and the invalid toast.
	 */
	protected NfcContainer parsePayload(String payload) {
		NfcContainer container = null;
		try {
			if (payload != null) {
				container = NfcContainer.load(KronosMobile.getInstance(), new StringRepresentation(payload, MediaType.APPLICATION_XML));
				logMessage("Payload: " + payload);
				if (needsTransferString(container)) {
					// A tag without a transfer string gets the NFC_USE_VLA_TRANSFER marker, which
					// NfcPunchRule and NfcTransferResolver check to choose the known-place lookup
					// path.
					container.tag.transferString = "NFC_USE_VLA_TRANSFER";
				}
				showToast(R.string.nfc_discover);
			}
		} catch (Exception e) {
			showToast(R.string.nfc_tag_invalid);
			logMessage(e.getMessage());
		}
		return container;
	}

	protected String getRecordType(NdefRecord record) {
		return new String(record.getType(), asciiCharset);
	}

	protected NfcTagStore createTagStore() {
		return new NfcTagStore(KronosMobile.getInstance());
	}

	protected NdefMessage getFirstMessage(Parcelable[] rawMsgs) {
		if (rawMsgs != null && rawMsgs.length > 0) {
			return (NdefMessage) rawMsgs[0];
		}
		return null;
	}

	protected String findPayload(NdefMessage ndefMessage) {
		String payload = null;

		for (int i = 0; i < ndefMessage.getRecords().length; i++) {
			if (getRecordType(ndefMessage.getRecords()[i]).equals("application/kronosmobile")) {
				byte[] payloadBytes = ndefMessage.getRecords()[i].getPayload();
				payload = new String(payloadBytes, asciiCharset);
				break;
			}
		}

		return payload;
	}

	protected void handleMessages(Parcelable[] rawMsgs) {
		boolean nfcEnabled = AppPreferences.getCapabilityBoolean(KronosMobile.getInstance(), "NfcService", false);
		boolean authenticated = AppPreferences.isUserAuthenticated(KronosMobile.getInstance());
		boolean offlineEnabled = AppPreferences.isOfflineEnabled(KronosMobile.getInstance());

		// Example: an unauthenticated user with offline mode enabled gets through. With the NFC
		// capability off, nothing is read and no toast is shown.
		if (!nfcEnabled || (!authenticated && !offlineEnabled)) {
			return;
		}
		NdefMessage ndefMessage = getFirstMessage(rawMsgs);
		if (ndefMessage != null) {
			// A message with no records is ignored without a toast.
			if (ndefMessage.getRecords().length > 0) {
				String payload = findPayload(ndefMessage);
				if (!TextUtils.isEmpty(payload)) {
					// We have a tag that we know about
					NfcContainer container = parsePayload(payload);
					if (isValidPayload(container)) {
						saveTagAndNotify(container);
					} else {
						// Invalid tag, so clear the saved NFC data
						NfcTagStore tagStore = createTagStore();
						tagStore.clear();
						showToast(R.string.nfc_tag_invalid);
					}
				} else {
					// Probably a nfc tag that we don't know about.
					showToast(R.string.nfc_tag_invalid);
				}
			}
		}
	}

	protected boolean isValidPayload(NfcContainer container) {
		return (container != null && container.tag != null && !TextUtils.isEmpty(container.tag.nfcId));
	}

	protected boolean needsTransferString(NfcContainer container) {
		return (container.tag.transferString == null);
	}

	protected void saveTagAndNotify(NfcContainer container) {
		NfcTag tag = container.tag;
		String nfcId = tag.nfcId;
		String transferString = tag.transferString;
		NfcTagStore tagStore = createTagStore();
		tagStore.setNfcId(nfcId);
		// elapsedRealtime counts milliseconds since boot, so the stored read time can only be
		// compared with other values from that clock.
		tagStore.setReadTime(SystemClock.elapsedRealtime());
		tagStore.setTransferString(transferString);
		tagStore.save();
		KronosMobile.postEvent(new SessionData(SessionData.SessionEvent.NFC_TAG_DISCOVERED));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		handleMessages(rawMsgs);
	}
}
