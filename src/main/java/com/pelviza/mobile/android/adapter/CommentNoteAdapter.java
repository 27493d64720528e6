package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

import java.util.List;

/**
 * Read-only list of options. A selected option shows as a comment name, any other as note text
 * with an icon; no row is clickable.
 */
public class CommentNoteAdapter extends BaseAdapter {
	private static class CommentNoteHolder {
		TextView commentName;
		TextView noteText;
		ImageView noteIcon;
	}

	private final Context context;
	private final List<com.pelviza.mobile.android.bean.Option> comments;

	public CommentNoteAdapter(Context ctx, List<com.pelviza.mobile.android.bean.Option> comments) {

		context = ctx;

		this.comments = comments;

	}

	/**
	 * Inflates with a null parent, so the layout params of the item layout's root are not applied.
	 */
	private View inflateRow(CommentNoteHolder itemHolder) {

		View row = LayoutInflater.from(context).inflate(R.layout.schedule_segment_comment_note_item, null);

		itemHolder.commentName = (TextView) row.findViewById(R.id.comment_name);
		itemHolder.noteText = (TextView) row.findViewById(R.id.note_text);
		itemHolder.noteIcon = (ImageView) row.findViewById(R.id.note_icon);

		return row;
	}

	/**
	 * isCommentTitle true shows only the comment name, false shows the note text and icon. Each branch
	 * sets all three visibilities because a recycled row keeps whatever the previous binding set.
	 */
	private void bindRow(boolean isCommentTitle, String rowContent, CommentNoteHolder itemHolder) {

		if (isCommentTitle) {
			itemHolder.commentName.setVisibility(View.VISIBLE);
			itemHolder.commentName.setText(rowContent);
			itemHolder.noteIcon.setVisibility(View.GONE);
			itemHolder.noteText.setVisibility(View.GONE);
		} else {
			itemHolder.commentName.setVisibility(View.GONE);
			itemHolder.noteText.setVisibility(View.VISIBLE);
			itemHolder.noteIcon.setVisibility(View.VISIBLE);
			itemHolder.noteText.setText(rowContent);

		}

	}

	@Override
	public com.pelviza.mobile.android.bean.Option getItem(int position) {
		return comments.get(position);
	}

	@Override
	public int getCount() {
		return comments.size();

	}

	@Override
	public long getItemId(int position) {
		return comments.get(position).hashCode();
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
	    com.pelviza.mobile.android.bean.Option option = this.comments.get(position);
		CommentNoteHolder itemHolder = null;

		if (row == null) {
			itemHolder = new CommentNoteHolder();
			row = inflateRow(itemHolder);
			row.setTag(itemHolder);
		} else {
			// recycle the already inflated view
			itemHolder = (CommentNoteHolder) row.getTag();
		}

		// option.isCommentTitle chooses comment versus note; label is the text in either case.
		bindRow(option.isCommentTitle, option.label, itemHolder);

		return row;
	}

	/**
	 * Returns true if all items in the list are selectable, false otherwise.
	 * 
	 * @see android.widget.ListAdapter#areAllItemsEnabled()
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Two types are declared, but getItemViewType is not overridden, so every row reports type 0
	 * and one layout serves both kinds.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * No item in the list is selectable.
	 * 
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	public boolean isEnabled(int position) {
		return false;

	}
}
