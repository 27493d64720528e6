/*
 * Fetches the pay code list for the manager context and parses it into a PayCodeList that
 * AbstractFetcher caches.
 */
package com.pelviza.mobile.android.common.data.fetchers;

import android.content.Context;

import com.pelviza.mobile.android.bean.PayCodeList;
import com.pelviza.mobile.android.common.data.DataCache;

import org.restlet.representation.Representation;

public class ManagerPaycodesFetcher extends AbstractFetcher<PayCodeList> {

	public ManagerPaycodesFetcher(DataCache.DataCallback<PayCodeList> callback) {
		super(callback);
	}
	@Override
	protected PayCodeList parse(Context context,
			Representation representation) {
		return PayCodeList.fromRepresentation(true,context,representation);

	}

	@Override
	protected String getUrl() {
		// Differs from PaycodesEmployeeFetcher's path only in isManager=true; the same
		// fromRepresentation call parses both replies.
		return "/bridge/paycodes/rest/{apiversion}/paycodes?isWTKContext=true&excludeSystem=false&includeSymbolicAmount=true&isManager=true";
	}
}
