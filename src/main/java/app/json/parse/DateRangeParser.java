/*
 * Turns a JSON object holding startDate and endDate strings into a DateSpanSet that contains
 * exactly one DateSpan.
 */
package app.json.parse;

import com.pelviza.mobile.android.bean.DateSpan;
import com.pelviza.mobile.android.bean.DateSpanSet;

import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

public class DateRangeParser {

	private final String startKey = "startDate";

	private final String endKey = "endDate";

	/**
	 * Convert the JSON response into a DateSpanSet bean.
	 * 
	 * @throws JSONException
	 *             if data is missing the necessary fields
	 */
	public DateSpanSet parseDateRange(JSONObject data) throws JSONException {
		DateSpanSet dsSet = new DateSpanSet();
		ArrayList<DateSpan> spanSet = new ArrayList<DateSpan>();
		DateSpan span = new DateSpan();

		// getString throws JSONException when either key is absent, and the LocalDate constructor
		// rejects text it cannot parse as an ISO date such as yyyy-MM-dd.
		String startDate = data.getString(startKey);
		span.startDate = new LocalDate(startDate);

		String endDate = data.getString(endKey);
		span.endDate = new LocalDate(endDate);

		spanSet.add(span);
		dsSet.dateSpans = spanSet;
		return dsSet;
	}
}
