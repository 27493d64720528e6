/*
 * Stores the last NFC tag read (ID, read time, transfer string) in the private SharedPreferences
 * file "NFC_pref". The constructor loads all three values, and the setters change only this object
 * until write commits them. clearPreferences removes the stored keys but keeps this instance's
 * fields.
 */
package com.pelviza.mobile.android.nfc;

import android.content.Context;
import android.content.SharedPreferences;

public class NFCPrefs {

	private static final String NFC_PREF = "NFC_pref";
	private Context context;

	private String nfcID;
	private long nfcReadingTime;
	private String transferString;

	private static final String NFC_ID = "NFC_ID";
	private static final String NFC_READING_TIME = "NFC_READ_TIME";
	private static final String TRANSFER_STRING = "TRANSFER_STRING";

	public NFCPrefs(Context context){
		this.context = context;
		SharedPreferences reader = context.getSharedPreferences(NFC_PREF, Context.MODE_PRIVATE);

		// Absent values load as null IDs and strings and a -1 read time.
		nfcID = reader.getString(NFC_ID, null);
		nfcReadingTime = reader.getLong(NFC_READING_TIME, -1);
		transferString = reader.getString(TRANSFER_STRING, null);
	}

	public void write(){
		SharedPreferences.Editor edit =  context.getSharedPreferences(NFC_PREF, Context.MODE_PRIVATE).edit();
		edit.putString(NFC_ID, nfcID);
		edit.putLong(NFC_READING_TIME, nfcReadingTime);
		edit.putString(TRANSFER_STRING, transferString);
		// commit writes synchronously before returning.
		edit.commit();
	}

	public void clearPreferences(){
		SharedPreferences.Editor edit =  context.getSharedPreferences(NFC_PREF, Context.MODE_PRIVATE).edit();
		// Only the stored file is emptied; the fields still hold the loaded values, so a later
		// write stores them again.
		edit.clear();
		edit.commit();
	}
	
	public String getTransferString(){
		return transferString;
	}

	public void setTransferString(String transferString){
		this.transferString = transferString;
	}

	public String getNFCID(){
		return nfcID;
	}

	public void setNfcID(String id){
		this.nfcID = id;
	}

	public long getNFCReadingTime(){
		return nfcReadingTime; 
	}
	
	public void setNFCReadingTime(long readingTime){
		nfcReadingTime = readingTime;
	}

}
