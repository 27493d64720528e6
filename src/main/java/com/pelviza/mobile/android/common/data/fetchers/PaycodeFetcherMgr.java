package com.pelviza.mobile.android.common.data.fetchers;

import android.content.Context;

import com.pelviza.mobile.android.bean.PaycodeList;
import com.pelviza.mobile.android.common.data.IDataCache;

import org.restlet.representation.Representation;

/**
 * Fetches all paycodes for a manager
 */
public class PaycodeFetcherMgr extends Fetcher<PaycodeList>
{
    public PaycodeFetcherMgr(IDataCache.Listener<PaycodeList> listener)
    {
        super(listener);
    }

    @Override
    protected PaycodeList readData(Context context, Representation response)
    {
        return PaycodeList.create(true, context, response);
    }

    @Override
    protected String getURI()
    {
        // Same request as PaycodeFetcherEmp except isManager=true; the {apiversion} placeholder
        // stays unresolved here.
        return "/bridge/paycodes/rest/{apiversion}/paycodes?isWTKContext=true&excludeSystem=false&includeSymbolicAmount=true&isManager=true";
    }
}
