/*
 * Turns a server JSON description of a mobile view into a typed MobileView object. parseSmartview
 * reads the "category" key and hands the whole object to one private parser per kind. The report
 * parser then splits on the config "layout" into an accordion or a calendar builder. The
 * report-form parser reuses those builders, plus the form parser, on the same top-level object. No
 * state is kept between calls, and each parser builds and returns a new object.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.content.Context;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse smartviews.
 * 
 */
public class ParseMobileViews {

	/**
	 * Returns a non-null view or throws. A JSONException from any parser is logged and replaced by
	 * one carrying the localized server_error text. An unknown category, or a report whose layout
	 * is neither accordion nor calendar, leaves mobileView null and gets the unknown-category
	 * message instead.
	 */
	public static MobileView parseSmartview(Context context, JSONObject json)
			throws JSONException {
		MobileView mobileView = null;
		try {
			// determine view type
			String category = json.getString("category");
			// Categories are compared case-sensitively, and "report" and "report-tabular" share
			// one parser that uses the category to force the accordion path.
			if (category.equals("form")) {
				// create a form
				mobileView = parseMobileviewForm(json);
			} else if (category.equals("report")) {
				mobileView = parseMobileviewReport(json, category);
			} else if (category.equals("report-tabular")) {
				mobileView = parseMobileviewReport(json, category);
			} else if (category.equals("response")) {
				mobileView = parseMobileviewResponse(json);
			} else if (category.equals("linkList")) {
				mobileView = parseMobileviewLinkList(json);
			} else if (category.equals("confirm")) {
				mobileView = parseMobileviewConfirm(json);
			} else if (category.equals("report-form")) {
				mobileView = parseMobileViewReportForm(json);
			}
		} catch (JSONException e) {
			AppLog.errorWithCause("KronosMobile", "Reading JSON error.", e);
			throw new JSONException(context.getString(R.string.server_error));
		}
		// This check sits outside the try block, so the unknown-category message is not replaced
		// by the server_error one.
		if (mobileView == null) {
			throw new JSONException(
					context.getString(R.string.mobileview_activity_err_category_unknown));
		}
		return mobileView;
	}

	/**
	 * Requires config.prompt and a data array whose items each have url and text. Any missing key
	 * throws JSONException, and an empty array gives an empty, non-null list.
	 */
	private static MobileViewLinkList parseMobileviewLinkList(JSONObject jobj)
			throws JSONException {
		MobileViewLinkList linkList = new MobileViewLinkList();
		linkList.setMobileViewType(MobileView.MobileViewTypes.Linklist);

		// getting configs
		JSONObject configs = jobj.getJSONObject("config");
		String prompt = configs.getString("prompt");
		linkList.setPrompt(prompt);

		JSONArray data = jobj.getJSONArray("data");
		linkList.linkList = new ArrayList<MobileViewLinkListItem>(data.length());

		for (int i = 0; i < data.length(); i++) {
			MobileViewLinkListItem item = new MobileViewLinkListItem();

			String url = data.getJSONObject(i).getString("url");
			item.setUrl(url);

			String text = data.getJSONObject(i).getString("text");
			item.setTitle(text);

			linkList.linkList.add(item);
		}
		return linkList;
	}

	/**
	 * Only the data object is required. The other keys use optString, which yields an empty string
	 * when a key is absent.
	 */
	private static MobileViewResponse parseMobileviewResponse(JSONObject jobj)
			throws JSONException {
		MobileViewResponse response = new MobileViewResponse();

		JSONObject data = jobj.getJSONObject("data");
		response.setMobileViewType(MobileView.MobileViewTypes.Response);
		response.setInstruction(data.optString("instruction"));
		response.setMessage(data.optString("message"));
		response.setExtendedMessage(data.optString("extendedMessage"));
		response.setEmpName(data.optString("empName"));
		response.setDateString(data.optString("dateString"));
		response.setTimeString(data.optString("timeString"));
		return response;
	}

	/**
	 * Every label and value comes from config through optString, so absent keys become empty
	 * strings. confirmOnLeft is stored as text, not parsed to a boolean.
	 */
	private static MobileViewConfirm parseMobileviewConfirm(JSONObject jobj)
			throws JSONException {
		MobileViewConfirm confirm = new MobileViewConfirm();

		JSONObject config = jobj.optJSONObject("config");
		confirm.setMobileViewType(MobileView.MobileViewTypes.Confirm);

		confirm.setCancelLabel(config.optString("cancelLabel"));
		confirm.setConfirmLabel(config.optString("confirmLabel"));
		confirm.setConfirmValue(config.optString("confirmValue"));
		confirm.setCancelValue(config.optString("cancelValue"));
		confirm.setConfirmationPrompt(config.optString("confirmationPrompt"));
		confirm.setAction(config.optString("action"));
		confirm.setMethod(config.optString("method"));
		confirm.setConfirmTitle(config.optString("confirmTitle"));
		confirm.setConfirmName(config.optString("confirmName"));
		confirm.setCancelName(config.optString("cancelName"));
		confirm.setConfirmOnLeft(config.optString("confirmOnLeft"));

		return confirm;
	}

	private static MobileView parseMobileviewReport(JSONObject jobj,
			String category) throws JSONException {
		JSONObject config = jobj.getJSONObject("config");
		String layout = config.optString("layout");
		String title = config.getString("title");
		// Because && binds tighter than ||, a "report-tabular" category takes the accordion path
		// whatever its layout. A plain report with an empty or other layout, e.g. "list", falls
		// through to null.
		if (layout != null && layout.equals("accordian")
				|| category.equals("report-tabular")) {
			JSONArray data = jobj.getJSONArray("data");
			return parseMobileViewAccordian(title, data);
		} else if (layout != null && layout.equals("calendar")) {
			// The range and offset default to 0 when absent. Here data must be an object, unlike
			// the array that the accordion path reads.
			long start = config.optLong("startDate");
			long end = config.optLong("endDate");
			int timezoneOffset = config.optInt("timezoneOffset");
			JSONObject data = jobj.getJSONObject("data");
			return parseMobileViewCalendar(title, data, start, end,
					timezoneOffset);
		}
		return null;
	}

	/**
	 * Builds one datum per element of data. Each element needs a summary array of at least three
	 * strings, mapped in order to text1, text2 and text3, and a "detail" key holding an array;
	 * either one missing throws JSONException.
	 */
	private static MobileView parseMobileViewAccordian(String title,
			JSONArray data) throws JSONException {
		MobileViewAccordianReport report = new MobileViewAccordianReport();
		report.setMobileViewType(MobileView.MobileViewTypes.ReportAccordian);
		report.setTitle(title);
		report.data = new ArrayList<MobileviewReportDatum>(data
				.length());
		for (int i = 0; i < data.length(); i++) {
			JSONArray dataArray = data.getJSONObject(i).getJSONArray("summary");
			MobileviewReportDatum datum = new MobileviewReportDatum();
			datum.setText1(dataArray.getString(0));
			datum.setText2(dataArray.getString(1));
			datum.setText3(dataArray.getString(2));

			// Parse detail JSON Array
			JSONArray detailArray = data.getJSONObject(i).getJSONArray(
					"detail");
			// An empty detail array leaves datum.details null rather than an empty list.
			if (detailArray != null && detailArray.length() > 0) {
				datum.details = new ArrayList<MobileviewReportDetail>(
						detailArray.length());
				for (int k = 0; k < detailArray.length(); k++) {
					MobileviewReportDetail detail = new MobileviewReportDetail();
					detail.setName(detailArray.getJSONObject(k).getString(
							"name"));
					detail.setValue(detailArray.getJSONObject(k).getString(
							"value"));
					datum.details.add(detail);

				}
			}
			report.data.add(datum);
		}
		return report;
	}

	/**
	 * Feeds days and rows to addDay and addRow in array order. Either array may be absent, since
	 * optJSONArray gives null and that section is skipped, but each entry needs a numeric date.
	 * cellText, icon and dateText fall back to empty strings, and isException falls back to false.
	 */
	private static MobileView parseMobileViewCalendar(String title,
			JSONObject data, long start, long end, int timezoneOffset)
			throws JSONException {
		MobileViewCalendarReport report = new MobileViewCalendarReport();
		report.setMobileViewType(MobileView.MobileViewTypes.ReportCalendar);
		report.setTitle(title);

		// add JSON objects to report
		report.startDate = start;
		report.endDate = end;
		report.timezoneOffset = timezoneOffset;

		JSONArray jdays = data.optJSONArray("days");
		if (jdays != null) {
			for (int i = 0; i < jdays.length(); i++) {
				JSONObject day = jdays.getJSONObject(i);
				long date = day.getLong("date");
				String cellText = day.optString("cellText");
				String icon = day.optString("icon");
				// create day
				report.addDay(date, cellText, icon);
			}
		}

		JSONArray jRows = data.optJSONArray("rows");
		if (jRows != null) {
			for (int i = 0; i < jRows.length(); i++) {
				JSONObject row = jRows.getJSONObject(i);
				long date = row.getLong("date");
				String dateText = row.optString("dateText");
				boolean isException = row.optBoolean("isException");
				// create list of detail strings, left null if the array
				// does not exist
				JSONArray jdetail = row.optJSONArray("detail");
				ArrayList<String> details = null;
				if (jdetail != null) {
					details = new ArrayList<String>(jdetail.length());
					for (int j = 0; j < jdetail.length(); j++) {
						details.add(jdetail.getString(j));
					}
				}
				report.addRow(date, dateText, isException, details);
			}
		}

		return report;
	}

	/**
	 * The form object must have action, method and a fields array, while its display strings fall
	 * back to empty strings. autosubmit is set only when the key exists, so otherwise the form
	 * keeps its own value.
	 */
	private static MobileViewForm parseMobileviewForm(final JSONObject jobj)
			throws JSONException {
		// getting form detail
		MobileViewForm form = new MobileViewForm();

		form.setMobileViewType(MobileView.MobileViewTypes.Form);

		JSONObject jform = jobj.getJSONObject("form");
		form.setAction(jform.getString("action"));
		form.setMethod(jform.getString("method"));

		// optional values
		form.setError(jform.optString("error"));
		form.setSuccess(jform.optString("mobilemessage"));
		form.setEmpName(jform.optString("empname"));
		form.setFocus(jform.optString("focus"));
		form.setSubmitLabel(jform.optString("submitLabel"));
		form.setDoneLabel(jform.optString("doneLabel"));
		form.setBackLabel(jform.optString("backLabel"));
		if (jform.has("autosubmit")) {
			form.setAutoSubmit(jform.getBoolean("autosubmit"));
		}
		JSONArray fields = jform.getJSONArray("fields");

		form.mobileViewFormFields = new ArrayList<MobileViewFormField>(
				fields.length());

		for (int i = 0; i < fields.length(); i++) {
			MobileViewFormField formField = new MobileViewFormField();
			JSONObject field = fields.getJSONObject(i);
			String type = field.optString("type");
			// A missing type becomes STRING. Otherwise the text is upper-cased and must equal an
			// enum constant's name, e.g. "string" becomes STRING, or valueOf throws
			// IllegalArgumentException.
			if (type == null || type.equals("")) {
				formField
						.setMobileviewFieldType(MobileViewFormField.MobileViewFiledTypes.STRING);
			} else {
				formField
						.setMobileviewFieldType(MobileViewFormField.MobileViewFiledTypes
								.valueOf(type.toUpperCase()));
			}

			// name is the only required key of a field. The integer limits default to -1, e.g. a
			// field giving only maxlength 8 gets minlength -1 and exactlen -1.
			formField.setName(field.getString("name"));
			formField.setValue(field.optString("value"));
			formField.setMaxlength(field.optInt("maxlength", -1));
			formField.setMinlength(field.optInt("minlength", -1));
			formField.setExactlen(field.optInt("exactlen", -1));
			formField.setRequired(field.optBoolean("required"));
			formField.setReadonly(field.optBoolean("readonly"));
			formField.setFormat(field.optString("format"));
			formField.setFieldSign(field.optString("fieldSign"));
			formField.setFieldPrecision(field.optInt("fieldPrecision", -1));
			formField.setMinValue(field.optString("minValue"));
			formField.setMaxValue(field.optString("maxValue"));
			formField.setDelimiter(field.optString("delimiter"));
			formField.setTimeDelimiter(field.optString("timeDelimiter"));
			formField.setAmString(field.optString("amString"));
			formField.setPmString(field.optString("pmString"));
			formField.setPrompt(field.optString("prompt"));
			formField.setAutoSubmit(field.optBoolean("autosubmit"));

			// datasrc uses the same upper-case enum lookup, but an empty value leaves the input
			// source unset.
			String fieldInputSource = field.optString("datasrc");
			if (fieldInputSource != null && !fieldInputSource.equals("")) {
				formField.setMobileviewFieldInputSource(MobileViewFormField.MobileViewFieldInputSource
						.valueOf(fieldInputSource.toUpperCase()));
			}
			JSONArray data = field.optJSONArray("data");

			// formData is assigned only for a non-empty array, and each entry requires description
			// and code.
			if (data != null && data.length() > 0) {
				formField.formData = new ArrayList<MobileViewFormFieldData>(
						data.length());
				for (int j = 0; j < data.length(); j++) {
					MobileViewFormFieldData formFieldData = new MobileViewFormFieldData();
					formFieldData.setDescription(data.getJSONObject(j)
							.getString("description"));
					formFieldData.setCode(data.getJSONObject(j)
							.getString("code"));
					formField.formData.add(formFieldData);
				}
			}

			form.mobileViewFormFields.add(formField);
		}
		return form;
	}

	/**
	 * Combines an optional report with a required form. When report or its config is absent,
	 * config becomes an empty JSONObject, so layout and title are empty, neither branch runs, and
	 * the report part stays unset. A matching layout can only come from report's own config, so
	 * report is non-null inside both branches. The form is read from the top-level object, which
	 * must therefore hold a "form" key.
	 */
	private static MobileView parseMobileViewReportForm(JSONObject jobj)
			throws JSONException {

		MobileViewReportForm reportForm = new MobileViewReportForm();
		reportForm.setMobileViewType(MobileView.MobileViewTypes.ReportForm);

		MobileView mobileViewReport;
		JSONObject report = jobj.optJSONObject("report");
		JSONObject config = report != null ? report.optJSONObject("config") : null;
		if (config == null) {
			config = new JSONObject();
		}
		String layout = config.optString("layout");
		String title = config.optString("title");

		// Unlike the plain report path, title is optional here and no category forces the
		// accordion layout.
		if (layout != null && layout.equals("accordian")) {
			reportForm
					.setReportFormMobileViewType(MobileView.MobileViewTypes.ReportAccordian);
			JSONArray data = report.getJSONArray("data");
			mobileViewReport = parseMobileViewAccordian(title, data);
			reportForm.setReportFormMobileView(mobileViewReport);
		} else if (layout != null && layout.equals("calendar")) {
			long start = config.optLong("startDate");
			long end = config.optLong("endDate");
			int timezoneOffset = config.optInt("timezoneOffset");
			JSONObject data = report.getJSONObject("data");
			reportForm
					.setReportFormMobileViewType(MobileView.MobileViewTypes.ReportCalendar);
			mobileViewReport = parseMobileViewCalendar(title, data, start, end,
					timezoneOffset);
			reportForm.setReportFormMobileView(mobileViewReport);
		}

		MobileViewForm mobileViewForm = parseMobileviewForm(jobj);
		reportForm.setMobileViewForm(mobileViewForm);

		return reportForm;
	}

}
