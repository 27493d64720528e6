/*
 * Fills a lazy spinner from the CommentCache of one comment category. The constructor passes a
 * CommentItem built from that category to the superclass, stores the category and then calls
 * reattach. createSource and createListener supply the category's cache and a listener that
 * forwards load results only when the result's category equals this adapter's, so results for
 * other categories are ignored.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.WeakLoadCallback;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.CommentCache;

/**
 * A lazy spinner adapter with items based on a filtered subset of an xml view.
 */
public class XmlFilteredAdapter extends LazySpinnerAdapter {
    private com.pelviza.mobile.android.bean.xml.CommentNote.CommentCategory filterBean;
    
    public XmlFilteredAdapter(AdapterView<? extends Adapter> view, com.pelviza.mobile.android.bean.xml.CommentNote.CommentCategory filterBean) {
        // Same as the three-argument constructor with initialLoad false.
        this(view, filterBean, false);
    }
    
    /**
     * Reaches its adapter through owner.get(), which can return null. In that case nothing is
     * forwarded.
     */
    private static final class FilteredListener extends WeakLoadCallback<CommentCache> {

        public FilteredListener(XmlFilteredAdapter adapter) {
            super(adapter);
        }
        
        @Override
        public void onLoadFailure(CommentCache results) {
            XmlFilteredAdapter adapter = (XmlFilteredAdapter) owner.get();
            // Failures are forwarded only for this adapter's category, just like successful loads.
            if (adapter != null && adapter.filterBean.equals(results.getCategory())) {
             super.onLoadFailure(results);
            }
        }
        
        @Override
        public void onLoaded(CommentCache cache) {
            XmlFilteredAdapter adapter = (XmlFilteredAdapter) owner.get();
            if (adapter != null && adapter.filterBean.equals(cache.getCategory())) {
                super.onLoaded(cache);
            }
        }
    }
   
    @Override
    protected AbstractListCache.Listener<? extends AbstractListCache<? extends SpinnerItem>> createListener() {
        return new FilteredListener(this);
    }
    
    @Override
    protected AbstractListCache<? extends SpinnerItem> createSource() {
        return CommentCache.getInstance(context, filterBean);
    }

    public XmlFilteredAdapter(AdapterView<? extends Adapter> view, com.pelviza.mobile.android.bean.xml.CommentNote.CommentCategory filterBean, boolean initialLoad) {
        super(view, new CommentItem(filterBean), initialLoad);
        // Assigned after super returns and before reattach, so reattach and the listener's
        // category checks see the category. Code run inside the superclass constructor would see
        // null.
        this.filterBean = filterBean;
        reattach();
    }
}
