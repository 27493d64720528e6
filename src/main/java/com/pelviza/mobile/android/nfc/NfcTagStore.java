/*
 * Persists the id, read time and transfer string of the last NFC tag read in a private
 * SharedPreferences file. The constructor loads the stored values, defaulting to null strings and
 * a read time of -1. Setters change only the in-memory copy until save commits all three values.
 */
package com.pelviza.mobile.android.nfc;

import android.content.Context;
import android.content.SharedPreferences;

public class NfcTagStore {
	private static final String PREFS_NAME = "NFC_pref";
	private static final String KEY_NFC_ID = "NFC_ID";
	private static final String KEY_READ_TIME = "NFC_READ_TIME";
	private static final String KEY_TRANSFER_STRING = "TRANSFER_STRING";

	private Context context;
	private long readTime;
	private String nfcId;
	private String transferString;

	public NfcTagStore(Context context) {
		this.context = context;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		nfcId = prefs.getString(KEY_NFC_ID, null);
		readTime = prefs.getLong(KEY_READ_TIME, -1);
		transferString = prefs.getString(KEY_TRANSFER_STRING, null);
	}

	/**
	 * Wipes the stored file but leaves this object's fields unchanged, so a later save on the same
	 * instance writes them back.
	 */
	public void clear() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	public String getNfcId() {
		return nfcId;
	}

	public long getReadTime() {
		return readTime;
	}

	public String getTransferString() {
		return transferString;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}

	public void setNfcId(String nfcId) {
		this.nfcId = nfcId;
	}

	public void setTransferString(String transferString) {
		this.transferString = transferString;
	}

	/**
	 * All three keys go into a single editor and one commit, which writes synchronously.
	 */
	public void save() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_NFC_ID, this.nfcId);
		editor.putLong(KEY_READ_TIME, this.readTime);
		editor.putString(KEY_TRANSFER_STRING, this.transferString);
		editor.commit();
	}
}
