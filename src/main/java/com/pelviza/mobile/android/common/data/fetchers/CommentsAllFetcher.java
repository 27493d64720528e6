/*
 * Supplies the unfiltered comments path; CommentsFetcher parses the reply into CommentItem
 * objects, and AbstractFetcher sends the request and caches the list.
 */
package com.pelviza.mobile.android.common.data.fetchers;

import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.common.data.DataCache;

import java.util.List;

public class CommentsAllFetcher extends CommentsFetcher {

	public CommentsAllFetcher(DataCache.DataCallback<List<CommentItem>> callback) {
		super(callback);
	}
	
	@Override
	protected String getUrl() {
		return "/bridge/comments/rest/{apiversion}/comments";
	}

}
