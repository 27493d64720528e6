package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.pelviza.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * AdapterView that stacks up to maxItemsShown item views vertically, with no scrolling or view
 * recycling. Its height is the sum of its items.
 */
public class NonScrollingListView extends AdapterView<BaseAdapter> {
	private BaseAdapter adapter;
	private List<View> childViews;
	private int maxItemsShown = Integer.MAX_VALUE;
	
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Dropping the cache makes the next measure rebuild every item view from the adapter.
			childViews = null;
			requestLayout();
			invalidate();
		}
		
		@Override
		public void onInvalidated() {
			childViews = null;
			requestLayout();
			invalidate();
		}
	};
	
	public NonScrollingListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}
	
	public NonScrollingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NonScrollingListView);
		// When it is not set, there is no limit.
		maxItemsShown = a.getInt(R.styleable.NonScrollingListView_maxItemsShown, Integer.MAX_VALUE);
		a.recycle();
	}
	
	@Override
	public View getSelectedView() {
		return null; // not supported because items aren't selectable
	}

	@Override
	public void setSelection(int position) {
		// do nothing because selection is not supported
	}
	
	private void measureChild(View child, int widthMeasureSpec) {
		LayoutParams params = child.getLayoutParams();
		
		if(params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(params);
		}
		
		int widthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), params.width);
		
		int heightSpec;
		// A fixed positive height is used exactly. MATCH_PARENT and WRAP_CONTENT fall to
		// UNSPECIFIED, so the child takes its natural height.
		if(params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		
		child.measure(widthSpec, heightSpec);
	}
	
	/**
	 * Returns a list of the children views of this view. Getting a view from the adapter
	 * is expensive so this method should only create each view once and then store the views
	 * and return them again when the method is called.
	 * @return list of child views
	 */
	private List<View> getChildren() {
		if(childViews == null) {
			// Callers must check first that an adapter is set.
			int count = Math.min(maxItemsShown, adapter.getCount());
			childViews = new ArrayList<View>(count);
			
			for(int i = 0; i < count; i++) {
				// No convert view is passed, so each item view is created fresh.
				View view = adapter.getView(i, null, this);
				
				if(!isEnabled()) {
					// Items are disabled only when created; later changes to enabled do not reach
					// cached views.
					view.setEnabled(false);
				}
				
				childViews.add(view);
			}
		}
		
		return childViews;
	}
	
	/**
	 * Returns the maximum number of items that will be shown in this view.
	 */
	public int getMaxItemsShown() {
		return maxItemsShown;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(getAdapter() == null) {
			return;
		}
		
		int top = getPaddingTop();
		// The cached views are detached and attached again on every layout. addViewInLayout does
		// this without requesting another layout.
		removeAllViewsInLayout();
		
		List<View> children = getChildren();
		
		for(int i = 0; i < children.size(); i++) {
			View child = children.get(i);
			
			child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), child.getMeasuredHeight() + top);
			addViewInLayout(child, i, null, true);

			top += child.getMeasuredHeight();
		}
		
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if(getAdapter() == null) {
			return;
		}
		
		int top = getPaddingTop();
		List<View> children = getChildren();
		
		for(int i = 0; i < children.size(); i++) {
			View child = children.get(i);
			measureChild(child, widthMeasureSpec);
			top += child.getMeasuredHeight();
		}
		
		// Example: padding of 8 top and 8 bottom with three 48 px rows gives 160.
		setMeasuredDimension(
				getMeasuredWidth(), 
				top + getPaddingBottom());
	}
	
	/**
	 * Sets the maximum number of items that are shown on this view. Adding
	 * more items to the adapter will not cause them to appear in this view.
	 * Use this to avoid creating a ton of view objects. This view, unlike a 
	 * ListView, doesn't scroll so it's good to limit the max items shown.
	 * This defaults to Integer.MAX_VALUE, which effectively means no limit.
	 * This method will request a layout if the max items shown is changed
	 * and the item views are already created.
	 * @param max - max items shown. negative values are treated as zero
	 */
	public void setMaxItemsShown(int max) {
		maxItemsShown = Math.max(0, max);
		
		// only request a layout if the child views have already been created
		if(adapter != null && childViews != null) {
			if(maxItemsShown != childViews.size()) {
				// Goes through dataSetObserver, which clears the cache and requests a layout.
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		// Setting the same adapter again keeps the cached item views.
		if(this.adapter == adapter) {
			return;
		}
		
		if(this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		
		this.adapter = adapter;
		
		if(this.adapter != null) {
			this.adapter.registerDataSetObserver(dataSetObserver);
		}
		
		childViews = null;
		requestLayout();
		invalidate();
	}
}
