/*
 * Narrows the shared comment fetch to the PUNCHES category by returning a filtered endpoint path;
 * the callback receives a CommentItem list.
 */
package com.pelviza.mobile.android.common.data.fetchers;

import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.common.data.DataCache;

import java.util.List;

public class PunchCommentsFetcher extends CommentsFetcher
{
    public PunchCommentsFetcher(DataCache.DataCallback<List<CommentItem>> listener)
    {
        super(listener);
    }
    
    @Override
    protected String getUrl()
    {
        // The category query parameter is the only difference from the unfiltered comments path.
        return "/bridge/comments/rest/{apiversion}/comments?category=PUNCHES";
    }
}
