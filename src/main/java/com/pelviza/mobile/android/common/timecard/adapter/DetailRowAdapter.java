package com.pelviza.mobile.android.common.timecard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimeCardEntry;

import java.util.List;

/**
 * this is the base class for all UI Table Row Renderers
 * 
 * @param <T> the row's view holder type
 */
public abstract class DetailRowAdapter<T extends DetailRowAdapter.RowViewHolder> extends BaseAdapter {

	protected Context context;
	protected List<TimecardDay> items;
	protected int rowColor;

	/**
	 * items is held by reference, so callers that change the list must call notifyDataSetChanged.
	 */
	public DetailRowAdapter(Context context, List<TimecardDay> items) {
		this.context = context;
		this.items = items;
	}

	/** Creates a new [RowViewHolder] for a freshly inflated row */
	protected abstract T createHolder();

	/** Looks up the row's views and stores them in the holder */
	protected abstract void bindViews(T holder, View row);

	/**
	 * Method will bind the rendered views to a data model based on current row
	 * position
	 */
	protected abstract void bindRow(View row, T holder, TimecardDay item, int position);

	protected abstract int getLayoutId();

	/**
	 * Unsaved comments take precedence. When unsavedCommentsUIData exists, saved comments are
	 * ignored even if it has no sections. The entry must be non-null.
	 */
	protected static boolean hasComments(TimeCardEntry entry) {
		// unsaved comments take precedence over the saved ones
		if (entry.unsavedCommentsUIData != null) {
			if (entry.unsavedCommentsUIData.sections != null && entry.unsavedCommentsUIData.sections.size() > 0) {
				return true;
			}
		} else if (entry.commentsAndNotes != null && entry.commentsAndNotes.currentComments != null
				&& entry.commentsAndNotes.currentComments.size() > 0) {
			return true;
		}
		return false;
	}

	public void setRowColor(int color) {
		rowColor = color;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		TimecardDay item = items.get(position);

		// A new row is inflated once and keeps its holder as its tag. Reused rows skip this step,
		// so bindRow must reset every view it touches.
		if (row == null) {
			RowViewHolder h = createHolder();
			View rowView = LayoutInflater.from(context).inflate(getLayoutId(), null);
			rowView.setTag(h);
			bindViews((T) h, rowView);
			row = rowView;
		}

		RowViewHolder h = (RowViewHolder) row.getTag();
		bindRow(row, (T) h, item, position);

		// A rowColor of 0 leaves the layout's own background in place.
		if (rowColor != 0) {
			row.setBackgroundColor(rowColor);
		}

		return row;
	}

	/**
	 * Returns -1 when there are neither comments nor a transfer, and callers skip setting an image
	 * in that case.
	 */
	protected int getTransferIcon(boolean isComment, boolean isTransfer) {
		int resource;
		if (isComment & isTransfer) {
			resource = R.drawable.table_center_transfer_comment;
		} else if (isComment && !isTransfer) {
			resource = R.drawable.table_center_comment;
		} else if (!isComment && isTransfer) {
			resource = R.drawable.table_center_transfer;
		} else {
			resource = -1;
		}

		return resource;
	}

	/**
	 * ViewHolder base class
	 */
	public static class RowViewHolder {

	}
}
