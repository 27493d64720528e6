package com.pelviza.mobile.android.common.data.fetchers;

import android.content.Context;

import com.pelviza.mobile.android.bean.PaycodeList;
import com.pelviza.mobile.android.common.data.IDataCache;

import org.restlet.representation.Representation;

/**
 * Fetches and parses the paycodes for an employee
 */
public class PaycodeFetcherEmp extends Fetcher<PaycodeList>
{

    public PaycodeFetcherEmp(IDataCache.Listener<PaycodeList> listener)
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
        // Same request as PaycodeFetcherMgr except isManager=false; the {apiversion} placeholder
        // is left unresolved here.
        return "/bridge/paycodes/rest/{apiversion}/paycodes?isWTKContext=true&excludeSystem=false&includeSymbolicAmount=true&isManager=false";
    }
}
