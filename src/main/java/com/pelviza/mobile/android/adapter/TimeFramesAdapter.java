/*
 * Supplies a code-list adapter of time frames whose entries come from the lazy time-frame loader.
 * An optional list of supported ids narrows the loaded items. Filtering happens each time items
 * are fetched, so the result always reflects the loader's current data.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.TimeFrameItem;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;
import com.pelviza.mobile.android.preferences.configuration.LazyTimeFramesLoader;

import java.util.ArrayList;
import java.util.List;

public class TimeFramesAdapter extends CodeListSearchAdapter {

    /**
     * Ids of the time frames to keep; null means no filtering, while an empty list filters out
     * every item.
     */
    List<String> supportedTimeFrameIdsList;

    public TimeFramesAdapter(AdapterView<? extends Adapter> view) {
        this(view, null);
    }

    public TimeFramesAdapter(AdapterView<? extends Adapter> view, List<String> supportedTimeFramesIdList) {
        super(null, view, new TimeFrameItem());
        this.supportedTimeFrameIdsList = supportedTimeFramesIdList;
        // Runs only after the id list is stored, so anything setup triggers through getItems
        // already sees the filter.
        initialize();
    }
    @Override
    protected LazyConfigDataLoader<? extends CodeListAdapter.Item> getLoader() {
        // Ignores the supported-id list; filtering is applied later in getItems.
        return LazyTimeFramesLoader.get(context);
    }

    @Override
    public TimeFrameItem getItem(int i) {
        return (TimeFrameItem) super.getItem(i);
    }

    @Override
    protected List<CodeListAdapter.Item> getItems(boolean loadIfNecessary) {
        List<CodeListAdapter.Item> timeFrames = super.getItems(loadIfNecessary);
        //Nothing to filter, or no filter requested.
        if(timeFrames == null || supportedTimeFrameIdsList == null) {
            return timeFrames;
        }
        //Keep only the supported time frames
        List<CodeListAdapter.Item> filtered = new ArrayList<CodeListAdapter.Item>();
        for(CodeListAdapter.Item timeFrame : timeFrames) {
            // Matches by equals on the item id and keeps loader order; for ids A and C with loaded
            // items A, B, C, the result is A, C.
            if(supportedTimeFrameIdsList.contains(timeFrame.getId())) {
                filtered.add(timeFrame);
            }
        }
        return filtered;
    }
}
