/*
 * Requests a fixed set of access permission names in one call and parses the reply into
 * AccessPermissions. The name list is rebuilt on every getUrl call. AbstractFetcher calls getUrl
 * both to send the request and to look up the capability when reporting success, so the URL must
 * stay the same across calls; it does, since nothing in it varies.
 */
package com.pelviza.mobile.android.common.data.fetchers;

import android.content.Context;

import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.common.data.DataCache;

import org.restlet.representation.Representation;

public class FacpFetcher extends AbstractFetcher<AccessPermissions> {

	public FacpFetcher(DataCache.DataCallback<AccessPermissions> callback) {
		super(callback);
	}

	@Override
	protected String getUrl() {
		String[] facps = new String[] { "SA_CANCEL_MEAL_DEDUCTS",
				"SA_TCE_COMMENTS", "SA_TCE_COMMENTS_NOTE",
				"SA_TCE_ADD_OR_REMOVE_NOTE", "SA_TCE_DELETE_NOTE_ADDED_BY_OTHER",
				"SA_DISPLAY_DAY_BEFORE_AND_AFTER", "SA_DURATION_AMOUNT",
				"SA_PAYCODE_EDITS", "SA_VIEW_PAYCODE_AMOUNTS",
				"SA_START_TIME_ON_PAYCODE_EDITS_IN_TIMECARD", "SA_PUNCH_EDITS",
				"SA_VIEW_TRANSFERS", "SA_ACCOUNT_TRANSFERS",
				"SA_WORKRULE_TRANSFERS", "SA_JOB_TRANSFERS",
				"SA_TCE_COMMENTS", "SA_TCE_COMMENTS_NOTE",
				"SA_TCE_ADD_OR_REMOVE_NOTE", "SA_TCE_DELETE_NOTE_ADDED_BY_OTHER",
				"MANAGER_LOCATION_VIEW_DATA", "ACTIVITY_VIEW",
				// Employee permissions
				"EA_VIEW_PAYCODE_AMOUNTS", "EA_PUNCH_EDITS",
				"EA_VIEW_TRANSFERS", "EA_ACCOUNT_TRANSFERS",
				"EA_WORKRULE_TRANSFERS", "EA_JOB_TRANSFERS", "EA_TCE_COMMENTS",
				"EA_TCE_ADD_OR_REMOVE_NOTE", "EMPLOYEE_LOCATION_VIEW_DATA",
				// Paycode Edits
				"EA_PAYCODE_EDITS",

				"EA_ADD_SIGNOFF", "EA_REMOVE_SIGNOFF", "EA_SIGNOFF",

				"MS_ADD_SIGNOFF", "MS_REMOVE_SIGNOFF", "MS_SIGNOFF",

				"SA_ADD_SIGNOFF", "SA_REMOVE_SIGNOFF", "SA_SIGNOFF",

				"SA_REMOVE_APPROVAL",

				"EA_REMOVE_APPROVAL",

				"SA_SIGNED_OFF_TIME_EDITS", "EA_SIGNED_OFF_TIME_EDITS", "EA_CANCEL_MEAL_DEDUCTS", "SA_USE_EMPLOYEE_PROFILE_SETS"

		};

		// Joins the names with commas only between entries, so the first two give
		// SA_CANCEL_MEAL_DEDUCTS,SA_TCE_COMMENTS with no leading or trailing comma; names are
		// appended in array order, repeats included.
		StringBuffer sb = new StringBuffer();
		for (String facp : facps) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(facp);
		}
		return "/bridge/facp/rest/{apiversion}/facps?names=" + sb;
	}

	@Override
	protected AccessPermissions parse(Context context,
			Representation representation) {
		return AccessPermissions.load(context, representation);
	}

}
