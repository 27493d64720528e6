/*
 * Requests comments limited to the PAYCODES category through a query parameter, and inherits the
 * CommentItem parsing, request, caching and callbacks unchanged.
 */
package com.pelviza.mobile.android.common.data.fetchers;

import java.util.List;

import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.common.data.DataCache;

public class CommentsPaycodeFetcher extends CommentsFetcher {

	public CommentsPaycodeFetcher(DataCache.DataCallback<List<CommentItem>> callback) {
		super(callback);
	}

	@Override
	protected String getUrl() {
		return "/bridge/comments/rest/{apiversion}/comments?category=PAYCODES";
	}
}
