/*
 * Supplies the unfiltered comments endpoint path to the shared comment-fetching base class, whose
 * callback receives a CommentItem list.
 */
package com.pelviza.mobile.android.common.data.fetchers;

import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.common.data.DataCache;

import java.util.List;

public class AllCommentsFetcher extends CommentsFetcher
{
    public AllCommentsFetcher(DataCache.DataCallback<List<CommentItem>> listener)
    {
        super(listener);
    }

    @Override
    protected String getUrl()
    {
        // No category query parameter, unlike the paycode and punch comment fetchers.
        return "/bridge/comments/rest/{apiversion}/comments";
    }
}
