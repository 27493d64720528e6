package com.pelviza.mobile.android.common.data.fetchers;

import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.common.data.IDataCache;

import java.util.List;

/**
 * Limits comments to the PUNCHES category; the parsing is inherited from CommentsFetcher.
 */
public class PunchCommentsFetcher extends CommentsFetcher
{
    public PunchCommentsFetcher(IDataCache.Listener<List<CommentItem>> listener)
    {
        super(listener);
    }
    
    @Override
    protected String getURI()
    {
        return "/bridge/comments/rest/{apiversion}/comments?category=PUNCHES";
    }
}
