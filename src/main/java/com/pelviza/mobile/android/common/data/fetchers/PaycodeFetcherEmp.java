/*
 * Fetches paycodes for the employee view by pairing the paycode endpoint path with a parser that
 * builds a PayCodeList from the response, and passes the callback to the base fetcher.
 */
package com.pelviza.mobile.android.common.data.fetchers;

import android.content.Context;

import com.pelviza.mobile.android.bean.PayCodeList;
import com.pelviza.mobile.android.common.data.DataCache;

import org.restlet.representation.Representation;

/**
 * Fetches and parses the paycodes for an employee
 */
public class PaycodeFetcherEmp extends AbstractFetcher<PayCodeList>
{

    public PaycodeFetcherEmp(DataCache.DataCallback<PayCodeList> listener)
    {
        super(listener);
    }

    @Override
    protected PayCodeList parse(Context context, Representation response)
    {
        // The true flag and parser are the same as in the manager fetcher, so the two differ only
        // in their URL.
        return PayCodeList.fromRepresentation(true, context, response);
    }

    @Override
    protected String getUrl()
    {
        // Same query as the manager fetcher except isManager=false.
        return "/bridge/paycodes/rest/{apiversion}/paycodes?isWTKContext=true&excludeSystem=false&includeSymbolicAmount=true&isManager=false";
    }
}
