/*
 * Punch rule that checks NFC tag data against the employee's configured transfers and known places
 * before a punch is allowed. It builds on NfcPunchVerifier and uses the PunchHandler for the fence
 * and Bluetooth-readiness checks. Known places come from the EmployeeTransfers captured at
 * construction. verifyByTransfer picks a path by the tag's transfer marker: NFC_USE_VLA_TRANSFER
 * goes to this class's verifyTransferString, NFC_EMPTY_TRANSFER goes to verifyEmptyTransfer, and
 * any other string goes to the parent's verifyTransferString.
 */
package com.pelviza.mobile.android.nfc;

import android.text.TextUtils;

import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.geofencing.PunchLocation;
import com.pelviza.mobile.android.punch.PunchHandler;
import com.pelviza.mobile.android.punch.PunchResult;

import java.util.ArrayList;
import java.util.List;

public class NfcPunchRule extends NfcPunchVerifier {
	/**
	 * Captured once in the constructor, so a location record set on the handler afterwards is not
	 * seen here.
	 */
	private EmployeeTransfers transferConfig;

	public NfcPunchRule(PunchHandler punchProvider) {
		super(punchProvider);
		this.transferConfig = punchProvider.getLocationRecord();
	}

	@Override
	public boolean isPunchInAllowed(TransferRecord adapter) {
		// A null adapter is never allowed. Otherwise a non-empty org job path, or any barcode org
		// job path, allows the punch in.
		if (adapter != null) {
			if ((adapter.orgJobPath != null) && (adapter.orgJobPath.size() > 0)) {
				return true;
			}
			if (adapter.getBarcodeOrgJobPath() != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isPunchOutAllowed(TransferRecord adapter) {
		if (adapter != null) {
			if ((adapter.laborAccountId != null) && !adapter.laborAccountId.equals("")) {
				return true;
			}
			if (adapter.getBarcodeLaborAccountEntries() != null) {
				return true;
			}
		}
		return false;
	}

	@Override
    public PunchResult evaluatePunch(TransferRecord adapter, PunchLocation location) {
		PunchResult result = new PunchResult();

		// When the tag matches the fence, a punch without an adapter is forwarded to the server
		// and a punch with an adapter is rejected as altered. Outside the fence the parent
		// decides.
		if (punchProvider.isWithinFence(location) && location != null) {
			// Special check here for forwarding a punch to the server.
			if (adapter == null) {
				result.punchAction = PunchResult.PunchAction.FORWARD_PUNCH_TO_SERVER;
			} else {
			result.punchAction = PunchResult.PunchAction.REJECT_PUNCH_NFC_TRX_ALTERED;
			result.fenceStatus = PunchResult.FenceStatus.UNVERIFIED_NFC;
			}
		} else {
			result = super.evaluatePunch(adapter, location);
		}

		return result;
	}

	@Override
	protected boolean isNfcExpired(PunchLocation fence) {
		if (isEmptyNfcTransfer(fence)) {

			// An empty transfer at an unknown place expires by staleness, with 30.0 passed as the
			// limit. Any other tag counts as expired when it matches no known place.
			return NfcPunchContext.isStale(fence.getNfcInfo(), Double.valueOf(30.0));
		}
		return matchesAutoContexts(fence);
	}

	// An empty transfer whose NFC id is not among the known places.
	private boolean isEmptyNfcTransfer(PunchLocation fence) {
		return (fence.getNfcInfo().transferString.equalsIgnoreCase("NFC_EMPTY_TRANSFER")
				&& !NfcTransferResolver.containsNfcPlace(getTransferEntries(), fence));
	}

	private boolean matchesNfcTransfer(TransferRecord adapter, PunchLocation nfcInfo) {
		String transferString = nfcInfo.getNfcInfo().transferString;
		String nfcId = nfcInfo.getNfcInfo().nfcId;
		// A case-insensitive match between the tag's and the adapter's transfer strings is enough.
		// Otherwise one entry must pair the adapter's transfer string with the tag's NFC id.
		if (transferString != null && adapter != null && transferString.equalsIgnoreCase(adapter.transferString)) {
			return true;
		}
		return NfcTransferResolver.containsTransferForPlace(getTransferEntries(), adapter.getTransferString(), nfcId);
	}

	@Override
	protected boolean isKnownTransfer(PunchLocation nfcInfo) {
		// The standard known transfer rule is used AND the case where there is an "empty"
		// transfer string.
		return NfcTransferResolver.containsNfcPlace(getTransferEntries(), nfcInfo) || isEmptyNfcTransfer(nfcInfo);
	}

	@Override
	protected boolean isDemoMode() {
		return super.isDemoMode();
	}

	@Override
	protected boolean matchesAutoContext(PunchLocation locationInfo, KnownPlace autoContext) {
		return super.matchesAutoContext(locationInfo, autoContext);
	}

	@Override
	public PunchResult verifyByTransfer(PunchLocation nfcInfo, TransferRecord record) {
		PunchResult result = new PunchResult();
		if (isVlaTransfer(nfcInfo)) {
			result = verifyTransferString(nfcInfo, record);

		} else if (isEmptyTransfer(nfcInfo)) {
			result = verifyEmptyTransfer(nfcInfo, record);

		} else {
			// This calls the parent's verifyTransferString directly, so the override below applies
			// only to the marker path.
			result = super.verifyTransferString(nfcInfo, record);
		}

		return result;
	}

	@Override
	public PunchResult verifyEmptyTransfer(PunchLocation fence, TransferRecord record) {
		return super.verifyEmptyTransfer(fence, record);
	}

	@Override
	public PunchResult verifyTransferString(PunchLocation nfcInfo, TransferRecord adapter) {
		PunchResult result = new PunchResult();
		boolean alteredTransfer = false;

		// Without an adapter there is nothing to compare against, so the punch is rejected as
		// altered.
		if (adapter == null) {
			result.punchAction = PunchResult.PunchAction.REJECT_PUNCH_NFC_TRX_ALTERED;
			result.fenceStatus = PunchResult.FenceStatus.UNVERIFIED_NFC;
			return result;
		}

		if (punchProvider.isBluetoothReady()) {
			// New schema where the transfers have been stored in a list that can be checked.
			// It is possible that, even though a transfer doesn't match the transfer string
			// stored on the NFC chip, the NFC id will match an id in the list of transfers, so
			// this can be used to determine if the NFC chip is altered or not.
			alteredTransfer = !matchesNfcTransfer(adapter, nfcInfo);
			
		} else {
			// Otherwise only the transfer string is compared; a missing transfer string
			// counts as altered.
			if (!TextUtils.isEmpty(adapter.getTransferString())) {
				alteredTransfer = !adapter.getTransferString().equalsIgnoreCase(nfcInfo.getNfcInfo().transferString);
			} else {
				alteredTransfer = true;
			}
		}

		if (alteredTransfer) {
			result.punchAction = PunchResult.PunchAction.REJECT_PUNCH_NFC_TRX_ALTERED;
			result.fenceStatus = PunchResult.FenceStatus.UNVERIFIED_NFC;
		}

		// When the transfer is not altered, the new PunchResult is returned with its default
		// fields.
		return result;
	}

	/**
	 * Returns false as soon as one known place matches the tag. Returns true when none matches or
	 * there is no transfer configuration.
	 */
	protected boolean matchesAutoContexts(PunchLocation nfcInfo) {
		if (transferConfig != null) {
			for (KnownPlace autoContext : getAutoContexts2()) {
				if (matchesAutoContext(nfcInfo, autoContext)) {
					return false;
				}
			}
		}

		return true;
	}

	protected List<KnownPlace> getAutoContexts2() {
		// A new list is built on each call, so callers can change it without touching the
		// configuration.
		List<KnownPlace> autoContexts = new ArrayList<KnownPlace>();

		if (transferConfig != null) {
			autoContexts.addAll(transferConfig.getKnownPlaces());
		}
		return autoContexts;
	}

	/**
	 * Flattens the transfers of every known place into one list, which is empty when there is no
	 * configuration.
	 */
	protected List<TransferInfo2> getTransferEntries() {
		List<TransferInfo2> transferEntries = new ArrayList<TransferInfo2>();
		List<KnownPlace> autoContexts = getAutoContexts2();

		if (!autoContexts.isEmpty()) {
			for (KnownPlace autoContext : autoContexts) {
				transferEntries.addAll(transferConfig.getTransfersForPlace(autoContext));
			}
		}
		return transferEntries;
	}

	protected boolean isEmptyTransfer(PunchLocation nfcInfo) {
		String transferString = nfcInfo.getNfcInfo().transferString;
		// Ignores case and returns false for a null string, while isVlaTransfer compares
		// case-sensitively.
		return (transferString != null && transferString.equalsIgnoreCase("NFC_EMPTY_TRANSFER"));

	}

	protected boolean isVlaTransfer(PunchLocation nfcInfo) {
		return nfcInfo.getNfcInfo().transferString.equals("NFC_USE_VLA_TRANSFER");
	}
}
