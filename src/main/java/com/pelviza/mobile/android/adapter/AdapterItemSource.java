package com.pelviza.mobile.android.adapter;

import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;

import java.util.List;

/**
 * Supplies the items an adapter shows, built on each call from the source's current state.
 */
public interface AdapterItemSource {

	List<? extends SpinnerItem> getItems();
}
