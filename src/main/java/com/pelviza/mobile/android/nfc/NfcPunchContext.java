package com.pelviza.mobile.android.nfc;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.SelectionItem;
import com.pelviza.mobile.android.bean.adapter.AutoContextItem;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.nfc.NfcTag;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.geofencing.PunchLocation;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.punch.PunchHandler;
import com.pelviza.mobile.android.transfer.TransferSelection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This PunchHandler is backed by the last stored NFC scan. Many interface methods here return
 * fixed values or do nothing.
 */
public class NfcPunchContext implements Parcelable, PunchHandler {
	
	protected AccessPermissions profile = null;
	protected EmployeeTransfers transferInfo = null;
	protected PunchMode punchStatus;
	protected SelectionItem punchInfo;
	
	public static final int MILLIS_PER_SECOND = 1000;
	
	public NfcPunchContext() {
	}
	
	public static boolean isStale(NfcTag nfcTag, Double timeoutSeconds) {
		// The age is elapsed-realtime milliseconds minus readTime, so readTime must come from the
		// same clock. A read is stale once its age reaches the timeout: for 30 s, 29999 ms is
		// fresh and 30000 ms is stale. A negative age (a read from before a reboot) counts as stale.
		long age = SystemClock.elapsedRealtime() - nfcTag.readTime;
		return !(age >= 0 && age < Double.valueOf((timeoutSeconds * MILLIS_PER_SECOND)));
	}
	
	/**
	 * This is used to see if the given auto contexts contain the same
	 * NFC Id that was used to punch.
	 * 
	 * @param autoContexts
	 * @param geofence
	 * @return true if one of the auto contexts has the scanned NFC id
	 */
	public static boolean containsNfcId(ArrayList<AutoContextItem> autoContexts, PunchLocation geofence) { 
		// A null list yields false, and the scanned id must be non-null. Matching is exact and
		// case-sensitive and ignores the read time.
		NfcTag nfc = geofence.getNfcInfo();
		boolean result = false;
		if (autoContexts != null) {
			Iterator<AutoContextItem> autoIt = autoContexts.iterator();
			while(autoIt.hasNext()) {
				KnownPlace placeEntry = autoIt.next();
				if (nfc.nfcId.equals(placeEntry.NFC_ID)) {
					result = true;
					break;
				}
			}
		}	
		return result;
	}
	
	
	public static boolean isMatchingAutoContext(NfcTag nfcTag, KnownPlace knownPlace) {
		boolean result = false;
		if (nfcTag == null || knownPlace == null) {
			return false;
		} //sanity		
		String knownId = knownPlace.NFC_ID;	
		String scanId = nfcTag.nfcId;
		// Empty ids never match. readStoredNfc blanks the id of a tag stored with the
		// empty-transfer marker, so such a tag matches no known place.
		if (TextUtils.isEmpty(scanId) || TextUtils.isEmpty(knownId)) {
			return false;
		}			
		if (knownId.equals(scanId)) {
			// Freshness uses the place's own interval, not NFC_TIMEOUT_SECONDS.
			if (!isStale(nfcTag, knownPlace.nfcTime_Interval)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Searches through the stored known places for a match against the NFC tag of the given location.
	 * 
	 * @return the transfer string of the scanned NFC if a known place matches it, otherwise null.
	 */
	public String getMatchingTransferString(PunchLocation geofence) {
		boolean found = false;
		if ((geofence != null
				&& geofence.getNfcInfo() != null)) {
			ArrayList<AutoContextItem> locations = LocationContextParameters.getKnownPlaces();
			if (locations != null) {
				Iterator<AutoContextItem> it = locations.iterator();			
				while (it.hasNext()) {
					if (isMatchingAutoContext(geofence.getNfcInfo(), it.next())) {
						found = true;
						break;
					}
				}
			}
		}
		String result = null;
		if (found) {
			// The tag's own string is returned, not one held by the place. The result is null when
			// no place matches or every matching read is stale.
			result = geofence.getNfcInfo().transferString;
		}
		return result;
	}
	

	
	public boolean isNfcFeatureEnabled() {
        boolean cachedNfcCapability = AppPreferences.getCapabilityBoolean(KronosMobile.getInstance(), "NfcService", false);
		// The feature needs a profile, the cached "NfcService" capability and the EA_GEOFENCING
		// permission.
		return profile != null &&  cachedNfcCapability && profile.isAllowed("EA_GEOFENCING") && cachedNfcCapability; 
	}

	
	/**
	 * Builds a {@link TransferRecord} from the given transfer string.
	 * 
	 * @return the record, or null if the transfer string is null or empty.
	 */
	public TransferRecord buildAdapter(final String transferString, final TransferSelection type) {
		TransferRecord viewBean;
		// Null or empty input gives null. For a non-empty string, type must be non-null.
		if (transferString != null && transferString.length() > 0) {
			viewBean = new TransferRecord();
			if (viewBean.parseTransferString(transferString, type.showRecent, type.showBuild, type.showScan)) {
				return viewBean;
			}
			viewBean = null;
		} else {
			viewBean = null;
		}
		return viewBean;
	}
	
	
	//PunchHandler method implementations
	

	public boolean isUnlockRequired() {
		return false;
	}

	@Override
	public boolean isBluetoothReady() {
		return isNfcFeatureEnabled();
	}

	@Override
	public boolean isWithinFence(PunchLocation geofence) {
		return false; 
	}
	@Override
	public void setPunchConfig(AccessPermissions profile) {
		this.profile = profile;
	}
	
	@Override
	public TransferRecord getPunchAdapter(final TransferSelection type)  {
		// Offline with a stored scan, the stored string is used without any known-place match.
		// Otherwise only a fresh known-place match supplies one. A null type gives null.
		return type != null ? buildAdapter(AppPreferences.isOfflineEnabled(KronosMobile.getInstance()) && getGeoFence() != null ? getActiveTransferString() : getMatchingTransferString(getGeoFence()), type) : null;
	}	
	
	@Override
	public List<TransferRecord> getItems() {
		return null;
	}
	
	protected String getActiveTransferString() {
		// The caller must ensure a stored scan exists, and the store is read again here.
		String transferString = getGeoFence().getNfcInfo().transferString;
		transferString = transferString.equalsIgnoreCase("NFC_EMPTY_TRANSFER")
				? null : transferString;
		return transferString;
	}	
	
	@Override
	public EmployeeTransfers getLocationRecord() {
		return null;
	}

	@Override
	public void setLocationRecord(EmployeeTransfers location) {
		
	}
	
	/**
	 * Reads the last NFC scan from the tag store.
	 * @return the stored tag, or null if neither an NFC id nor a transfer string is stored.
	 */
	public NfcTag readStoredNfc() {
		NfcTag nfcTag = null;
		final NfcTagStore mNfcTagStore = new NfcTagStore(KronosMobile.getInstance());
		// Either a stored id or a stored transfer string is enough to yield a tag.
		if (!TextUtils.isEmpty(mNfcTagStore.getNfcId()) 
				|| !TextUtils.isEmpty(mNfcTagStore.getTransferString())) {
			nfcTag = new NfcTag();
			nfcTag.nfcId = mNfcTagStore.getNfcId();
			// An empty tag keeps no NFC id.
			if (mNfcTagStore.getTransferString().equalsIgnoreCase("NFC_EMPTY_TRANSFER")) {
				nfcTag.nfcId = "";
			}
			nfcTag.readTime = mNfcTagStore.getReadTime();
			nfcTag.transferString = mNfcTagStore.getTransferString();
		}
		return nfcTag;
	}

	@Override
	public List<TransferInfo2> getLocationRecords(PunchLocation fence) {
		return null;
	}
	
	/**
	 * Wraps the stored NFC scan in a {@link PunchLocation}.
	 * 
	 * @return the location of the stored NFC scan, or null if none is stored.
	 */
	@Override
	public PunchLocation getGeoFence(){
		// Each call reads the store anew and wraps a new tag.
		return readStoredNfc() != null ? new PunchLocation(readStoredNfc()) : null;
	}

	@Override
	public TransferInfo2 getLastRecord() {
		return null;
	}

	@Override
	public void recordFenceEntry(PunchLocation fence) {
		
	}

	
	@Override
	public String getFenceName(PunchLocation fence) {
		String mName = "";
		if (fence != null 
				&& fence.getNfcInfo() != null) {
			ArrayList<AutoContextItem> locations = LocationContextParameters.getKnownPlaces();
			if (locations != null && !locations.isEmpty()) {
				// All matching places are listed, separated by semicolons.
				for (KnownPlace place : locations) {
					// Only places still fresh by their own interval are named. Two matches "A" and
					// "B" give "A;B", and none gives "".
					if (isMatchingAutoContext(fence.getNfcInfo(), place)) {
						if (TextUtils.isEmpty(mName)) {
							mName = place.name;
						} else {
							mName += ";" + place.name;
						}
					}
				}
			}
		}
		return mName;
	}
	
	
	@Override 
	public PunchMode getPunchMode(){
		return punchStatus;
	}
	
	@Override
	public void setPunchMode(PunchMode mode) {
		punchStatus = mode;
	}

	
	@Override
	public AccessPermissions getPunchConfig() {
		return profile;
	}

	@Override
	public void setPunchResult(SelectionItem punchFlags) {
		punchInfo = punchFlags;
	}

	@Override
	public boolean isNfcEnabled() {
		return false;
	}

	@Override
	public boolean isLocationEnabled() {
		return false;
	}

	@Override
	public boolean isPunchAllowed() {
		// isUnlockRequired always returns false, so this does too.
		return isUnlockRequired();
	}

	@Override
	public void setNfcRequired(boolean reset) {
		// setPunchResult or the Parcel constructor must have set punchInfo first.
		punchInfo.enabled = reset;
	}
	
	@Override
	public void clearPunchState() {
		NfcTagStore store = new NfcTagStore(KronosMobile.getInstance());
		// The store is cleared only when a transfer string is stored, so an id stored alone stays.
		if (!TextUtils.isEmpty(store.getTransferString())) {
			store.clear();
		}
	}

	
	
	
	//Parcelable support
    public static final Parcelable.Creator<NfcPunchContext> CREATOR
            = new Parcelable.Creator<NfcPunchContext>() {
        public NfcPunchContext createFromParcel(Parcel in) {
            return new NfcPunchContext(in);
        }
 
        public NfcPunchContext[] newArray(int size) {
            return new NfcPunchContext[size];
        }
    };
    
 
	@Override
	public int describeContents() {
		return 0;
	}
 
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in NfcPunchContext(Parcel). punchStatus is not
		// written, so it is null after a restore.
		dest.writeParcelable(punchInfo, flags);
		dest.writeParcelable(profile, flags);
		dest.writeParcelable(transferInfo, flags);
	}
 
    public NfcPunchContext(Parcel in) {
    	// Fields are read in the same order writeToParcel wrote them.
    	punchInfo = in.readParcelable(SelectionItem.class.getClassLoader());
    	profile = in.readParcelable(AccessPermissions.class.getClassLoader());
    	transferInfo = in.readParcelable(EmployeeTransfers.class.getClassLoader());
    }

	
	
    
}
