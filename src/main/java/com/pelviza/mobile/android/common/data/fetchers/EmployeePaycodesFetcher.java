/*
 * Fetches the pay codes for one employee whose id is given at construction, and parses the reply
 * into a PayCodeList.
 */
package com.pelviza.mobile.android.common.data.fetchers;

import android.content.Context;

import com.pelviza.mobile.android.bean.PayCodeList;
import com.pelviza.mobile.android.common.data.DataCache;

import org.restlet.representation.Representation;

public class EmployeePaycodesFetcher extends AbstractFetcher<PayCodeList> {

	String employeeId;

	public EmployeePaycodesFetcher(String employee,DataCache.DataCallback<PayCodeList> callback) {
		super(callback);
		employeeId = employee;
	}


	@Override
	protected String getUrl() {
		String url = "/bridge/paycodes/rest/{apiversion}/paycodes/employee?includeSymbolicAmount=true&employeeId={id}&isManager=true";
		// The id is inserted as given; for "42" the query ends employeeId=42&isManager=true, and a
		// null id makes replace throw NullPointerException.
		url = url.replace("{id}", employeeId);
		return url;
	}



	@Override
	protected PayCodeList parse(Context context,
			Representation representation) {

		return PayCodeList.fromRepresentation(true,context,representation);

	}

}
