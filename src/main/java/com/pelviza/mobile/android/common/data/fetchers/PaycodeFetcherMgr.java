/*
 * Fetches paycodes for a manager by pairing the paycode endpoint path with a parser that builds a
 * PayCodeList from the response, and passes the callback to the base fetcher.
 */
package com.pelviza.mobile.android.common.data.fetchers;

import android.content.Context;

import com.pelviza.mobile.android.bean.PayCodeList;
import com.pelviza.mobile.android.common.data.DataCache;

import org.restlet.representation.Representation;

/**
 * Fetches all paycodes for a manager
 */
public class PaycodeFetcherMgr extends AbstractFetcher<PayCodeList>
{
    public PaycodeFetcherMgr(DataCache.DataCallback<PayCodeList> listener)
    {
        super(listener);
    }

    @Override
    protected PayCodeList parse(Context context, Representation response)
    {
        // The parsing is the same as in the employee fetcher, so the two differ only in their URL.
        return PayCodeList.fromRepresentation(true, context, response);
    }

    @Override
    protected String getUrl()
    {
        // Same query as the employee fetcher except isManager=true.
        return "/bridge/paycodes/rest/{apiversion}/paycodes?isWTKContext=true&excludeSystem=false&includeSymbolicAmount=true&isManager=true";
    }
}
