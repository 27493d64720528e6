/*
 * Feeds the comments of one Comment.Type into a list view through CodeListAdapter, with a
 * CommentItem for that type as the first item. The loader is looked up by type, and the load
 * listener drops callbacks whose loader reports a different type. As a result, an adapter is
 * refreshed only by results for its own type.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.bean.xml.Comment;
import com.pelviza.mobile.android.preferences.configuration.LazyCommentsLoader;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;

public class CommentsAdapter extends CodeListAdapter {

	private Comment.Type commentType;

	public CommentsAdapter(AdapterView<? extends Adapter> listView,
			Comment.Type commentType) {
		this(listView, commentType, false);
	}

	public CommentsAdapter(AdapterView<? extends Adapter> listView,
			Comment.Type commentType, boolean disableFirstItem) {
		super(listView, new CommentItem(commentType), disableFirstItem);
		// commentType is assigned before initialize runs because getLoader reads it to pick the
		// loader.
		this.commentType = commentType;
		initialize();
	}

	@Override
	protected LazyConfigDataLoader.LoadListener<? extends LazyConfigDataLoader<? extends Item>> getListener() {
		// Each call creates a new listener bound to this adapter.
		return new CommentItemLoadListener(this);
	}

	@Override
	protected LazyConfigDataLoader<? extends Item> getLoader() {
		return LazyCommentsLoader.get(context, commentType);
	}

	private static final class CommentItemLoadListener extends
			CodeListAdapter.ItemLoadListener<LazyCommentsLoader> {

		public CommentItemLoadListener(CommentsAdapter adapter) {
			super(adapter);
		}

		@Override
		public void onLoaded(LazyCommentsLoader loader) {
			// The adapter reference can come back null; in that case, or when the loader's type
			// differs, the callback is dropped without reaching the parent.
			CommentsAdapter adapter = (CommentsAdapter) this.adapter.get();
			if (adapter != null
					&& adapter.commentType.equals(loader.getCommentType())) {
				super.onLoaded(loader);
			}
		}

		@Override
		public void onLoadFailure(LazyCommentsLoader loader) {
			// Uses the same type guard as onLoaded, so a failure for another comment type leaves
			// this adapter untouched.
			CommentsAdapter adapter = (CommentsAdapter) this.adapter.get();
			if (adapter != null
					&& adapter.commentType.equals(loader.getCommentType())) {
				super.onLoadFailure(loader);
			}
		}

	}

}
