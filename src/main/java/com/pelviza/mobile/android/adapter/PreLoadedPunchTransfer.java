/*
 * Supplies punch transfer items that are already loaded.
 */
package com.pelviza.mobile.android.adapter;

import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;

import java.util.List;

public interface PreLoadedPunchTransfer {
    List<PunchTransferItem> getPunchTransfers();
}
