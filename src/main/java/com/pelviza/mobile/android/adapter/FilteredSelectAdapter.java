/*
 * An autocomplete adapter whose items come from the time-frames list cache and can be narrowed to
 * a fixed set of ids. getItems takes the parent's candidate list and, when allowedIds is set,
 * keeps only the items whose id is in that set.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.LabelItem;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.TimeFramesConfiguration;

import java.util.ArrayList;
import java.util.List;

public class FilteredSelectAdapter extends AutoCompleteAdapter {
	/**
	 * When null, no filtering happens. When empty, every candidate is dropped.
	 */
	List<String> allowedIds;

	public FilteredSelectAdapter(AdapterView<? extends Adapter> view) {
		this(view, null);
	}

	public FilteredSelectAdapter(AdapterView<? extends Adapter> view, List<String> allowedIds) {
		super(null, view, new LabelItem());
		this.allowedIds = allowedIds;
		reattach();
	}

	@Override
	public LabelItem getItem(int index) {
		return (LabelItem) super.getItem(index);
	}

	@Override
	protected List<LazySpinnerAdapter.SpinnerItem> getItems(boolean handleDataRequest) {
		List<LazySpinnerAdapter.SpinnerItem> candidates = super.getItems(handleDataRequest);
		// Candidate order is kept, not allowedIds order. For example, candidates [a, b, c] with
		// allowed [c, a] give [a, c].
		if (candidates != null && allowedIds != null) {
			List<LazySpinnerAdapter.SpinnerItem> result = new ArrayList<LazySpinnerAdapter.SpinnerItem>();
			for (LazySpinnerAdapter.SpinnerItem item : candidates) {
				// contains is a linear scan, so the work grows as candidates times allowed ids.
				if (allowedIds.contains(item.getId())) {
					result.add(item);
				}
			}
			return result;
		}
		return candidates;
	}

	@Override
	protected AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem> createSource() {
		return TimeFramesConfiguration.getInstance(context);
	}
}
