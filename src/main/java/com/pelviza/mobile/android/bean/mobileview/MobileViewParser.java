/*
 * Turns a mobile view JSON response into the matching MobileViewItem subclass. parse reads the
 * top-level "category" and hands the whole object to one private parser per kind: form, report,
 * report-tabular, response, linkList, confirm or report-form. The report parsers pick an accordian
 * list or a calendar detail by the config "layout", and report-form combines such a report with a
 * form parsed from the same object. Any JSONException is logged and replaced by one carrying a
 * localized server error, and a null result is reported as an unknown category.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.content.Context;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.MobileViewField.AccessLevel;
import com.pelviza.mobile.android.bean.mobileview.MobileViewField.FieldType;
import com.pelviza.mobile.android.bean.mobileview.MobileViewItem.ViewType;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a mobile view JSON response into a {@link MobileViewItem}.
 */
public class MobileViewParser {

	/**
	 * Builds a list view in which each element of report becomes a ReportSummary; the list is
	 * pre-sized to the element count.
	 */
	private static MobileViewItem parseAccordian(String title, JSONArray report) throws JSONException {
        MobileViewList mobileViewList = new MobileViewList();
        mobileViewList.setType(ViewType.ReportAccordian);
        mobileViewList.setTitle(title);
        mobileViewList.items = new ArrayList<>(report.length());
        for(int i = 0; i < report.length(); i++) {
        	// getString(0..2) throws JSONException when summary has fewer than three entries, so
        	// every element needs at least three summary values; any extra values are ignored.
        	JSONArray summary = report.getJSONObject(i).getJSONArray("summary");
        	ReportSummary reportSummary = new ReportSummary();
        	reportSummary.setSummaryFirst(summary.getString(0));
        	reportSummary.setSummarySecond(summary.getString(1));
        	reportSummary.setSummaryThird(summary.getString(2));
        	// getJSONArray throws when "detail" is missing, so the key is required; an empty array
        	// passes but leaves reportSummary.details null.
        	JSONArray details = report.getJSONObject(i).getJSONArray("detail");
        	if (details != null && details.length() > 0) {
            	reportSummary.details = new ArrayList<ReportDetail>(details.length());
            	for(int k = 0; k < details.length(); k++) {
            		ReportDetail detail = new ReportDetail();
            		detail.setName(details.getJSONObject(k).getString("name"));
            		detail.setValue(details.getJSONObject(k).getString("value"));
                	reportSummary.details.add(detail);
            	}
        		
        	}
        	mobileViewList.items.add(reportSummary);
        }
        return mobileViewList;
    }

	/**
	 * Fills a calendar detail view: days feed the cell display through addEntry, rows feed the
	 * text blocks through addBlock, and the range and zone offset come from the caller's config
	 * values.
	 */
	private static MobileViewItem parseCalendar(String title, JSONObject report, long start, long end, int zoneOffset) throws JSONException {
        MobileViewDetail mobileViewDetail = new MobileViewDetail();
        mobileViewDetail.setType(ViewType.ReportCalendar);
        mobileViewDetail.setTitle(title);
        mobileViewDetail.startMillis = start;
        mobileViewDetail.endMillis = end;
        // The time zone offset is stored in the flags field of the detail bean.
        mobileViewDetail.flags = zoneOffset;
        
        // Days - the calendar cell display data
        JSONArray days = report.optJSONArray("days");
        // "days" is optional; each day needs a numeric "date" (getLong throws otherwise), while a
        // missing cellText or icon becomes "".
        if (days != null) {
        	for(int i = 0; i < days.length(); i++) {
        		JSONObject day = days.getJSONObject(i);
        		mobileViewDetail.addEntry(day.getLong("date"), day.optString("cellText"), day.optString("icon"));
        	}
        }

        // Row - the "detail" block text
        JSONArray rows = report.optJSONArray("rows");
        if (rows != null) {
        	for(int i = 0; i < rows.length(); i++) {
        		JSONObject row = rows.getJSONObject(i);
        		long date = row.getLong("date");
        		String all_day_text = row.optString("dateText");
        		boolean is_excep = row.optBoolean("isException");
        		// Stays null when the row has no "detail" array, so in that case addBlock receives
        		// null rather than an empty list.
        		List<String> detail = null;
        		
        		JSONArray details = row.optJSONArray("detail");
                if (details != null) {
                	detail = new ArrayList<String>(details.length());
                	for(int k = 0; k < details.length(); k++) {
                		detail.add(details.getString(k));
                	}
                }
                
                mobileViewDetail.addBlock(date, all_day_text, is_excep, detail);
        	}
        }
        
		return mobileViewDetail;
    }

	/**
	 * Parses a report-form object: the report lives under "report" with its own "config" and
	 * "data", while the form is read from the "form" key of the top-level object.
	 */
	private static MobileViewItem parseReportForm(JSONObject in) throws JSONException {
		// Parse the form
		ReportForm item = new ReportForm();
		item.setType(ViewType.ReportForm);
		
		// Parse the report
		JSONObject report = in.getJSONObject("report");
        JSONObject config = report.getJSONObject("config");
        
        String layout = config.optString("layout");
        String title = config.optString("title");
        
        // Handle accordian report to render with MobileViewList
        boolean isAccordian = layout != null && layout.equals("accordian");
        // For a layout other than accordian or calendar, including a missing one that optString
        // returns as "", content and type2 stay unset but the form is still parsed and attached.
        if (isAccordian) {
        	item.setType2(ViewType.ReportAccordian);
        	item.setContent(parseAccordian(title, report.getJSONArray("data")));
        }
        // Handle calendar report to render with MobileViewDetail
        else if(layout != null && layout.equals("calendar")) {
        	// optLong and optInt give 0 when the calendar range or offset is absent.
        	long start_date = config.optLong("startDate");
        	long end_date = config.optLong("endDate");
        	int zone_offset = config.optInt("timezoneOffset");
        	item.setType2(ViewType.ReportCalendar);
        	JSONObject data = report.getJSONObject("data");
        	item.setContent(parseCalendar(title, data, start_date, end_date, zone_offset));
        }
        
    	// Parse form detail
        item.setForm(parseForm(in));
        
        return item;
	}

	/**
	 * Copies the confirm config's strings into the generic MobileViewForm setters, one key per
	 * setter. A missing key becomes "", and a non-string value such as a boolean confirmOnLeft is
	 * stored in its string form, e.g. "true".
	 */
	private static MobileViewForm parseConfirm(JSONObject in) throws JSONException {
        MobileViewForm mobileViewForm = new MobileViewForm();
        JSONObject config = in.optJSONObject("config");
        mobileViewForm.setType(ViewType.Confirm);

        mobileViewForm.setCode(config.optString("cancelLabel"));
        mobileViewForm.setCategory(config.optString("confirmLabel"));
        mobileViewForm.setGroup(config.optString("confirmValue"));
        mobileViewForm.setOwner(config.optString("cancelValue"));
        mobileViewForm.setOrigin(config.optString("confirmationPrompt"));
        mobileViewForm.setKind(config.optString("action"));
        mobileViewForm.setNote(config.optString("method"));
        mobileViewForm.setSummary(config.optString("confirmTitle"));
        mobileViewForm.setDetail(config.optString("confirmName"));
        mobileViewForm.setComment(config.optString("cancelName"));
        mobileViewForm.setActiveFromText(config.optString("confirmOnLeft"));
        
        return mobileViewForm;
    }

    /**
     * Builds the form summary: "form" and its "action", "method" and "fields" are required (the
     * get* calls throw), and everything else falls back to "", false or -1.
     */
    private static MobileViewSummary parseForm(JSONObject in) throws JSONException {
        MobileViewSummary mobileViewForm = new MobileViewSummary();
        mobileViewForm.setType(ViewType.Form);

        JSONObject form = in.getJSONObject("form");

        mobileViewForm.setKind(form.getString("action"));
        mobileViewForm.setLabel(form.getString("method"));
        mobileViewForm.setCaption(form.optString("error"));
        mobileViewForm.setExtra(form.optString("mobilemessage"));
        mobileViewForm.setTrailer(form.optString("empname"));
        mobileViewForm.setHint(form.optString("focus"));
        mobileViewForm.setNote(form.optString("submitLabel"));
        mobileViewForm.setHeaderText(form.optString("doneLabel"));
        mobileViewForm.setFooterText(form.optString("backLabel"));
        // autosubmit is only applied when present, so an absent key keeps the bean's own default
        // instead of forcing false.
        if (form.has("autosubmit")) {
        	mobileViewForm.setEnabled(form.getBoolean("autosubmit"));
        }
        
        JSONArray fields = form.getJSONArray("fields");
        mobileViewForm.fields = new ArrayList<MobileViewField>(fields.length());
        for(int i = 0; i < fields.length(); i++) {
        	MobileViewField field = new MobileViewField();

            JSONObject fieldJson = fields.getJSONObject(i);

            String fieldType = fieldJson.optString("type");
            if (fieldType == null || fieldType.equals("")) {
            	// Fields without a type are treated as strings
            	field.setFieldType(FieldType.STRING);
            } else {
            	// The JSON type is upper-cased to the enum name, so "string" maps to
            	// FieldType.STRING; a name with no enum constant throws IllegalArgumentException,
            	// which parse does not catch.
            	field.setFieldType(FieldType.valueOf(fieldType.toUpperCase()));
            }
            field.setCode(fieldJson.getString("name"));
            field.setLabel(fieldJson.optString("value"));
            // Numeric attributes use -1 when absent, so a field without "maxlength" gets sequence
            // -1 rather than 0.
            field.setSequence(fieldJson.optInt("maxlength", -1));
            field.setDisplayOrder(fieldJson.optInt("minlength", -1));
            field.setMaxLength(fieldJson.optInt("exactlen", -1));
            field.setRequired(fieldJson.optBoolean("required"));
            field.setHidden(fieldJson.optBoolean("readonly"));
            field.setFormat(fieldJson.optString("format"));
            field.setChoices(fieldJson.optString("fieldSign"));
            field.setPrecision(fieldJson.optInt("fieldPrecision", -1));
            field.setMask(fieldJson.optString("minValue"));
            field.setEmptyMessage(fieldJson.optString("maxValue"));
            field.setPlaceholder(fieldJson.optString("delimiter"));
            field.setDefaultValue(fieldJson.optString("timeDelimiter"));
            field.setValue(fieldJson.optString("amString"));
            field.setHelp(fieldJson.optString("pmString"));
            field.setTooltip(fieldJson.optString("prompt"));
            field.setReadOnly(fieldJson.optBoolean("autosubmit"));
            
            String datasrc = fieldJson.optString("datasrc");
            // datasrc is optional; when given, it is upper-cased to an AccessLevel constant the
            // same way as the field type.
            if (datasrc != null && !datasrc.equals("")) {
            	field.setAccess(AccessLevel.valueOf(datasrc.toUpperCase()));
            }

            // Parse choice options
            JSONArray datas = fieldJson.optJSONArray("data");
            // Choice options are created only for a non-empty "data" array; each entry must have
            // both "description" and "code" or getString throws.
            if (datas != null && datas.length() > 0) {
            	field.children = new ArrayList<ChoiceOption>(datas.length());
            	for(int k = 0; k < datas.length(); k++) {
            		ChoiceOption option = new ChoiceOption();
            		option.setDescription(datas.getJSONObject(k).getString("description"));
            		option.setCode(datas.getJSONObject(k).getString("code"));
                	field.children.add(option);
            	}
            }
            
            mobileViewForm.fields.add(field);
        }
        
        return mobileViewForm;
    }

    /**
     * Requires config.prompt as the subtitle and a "data" array in which every entry has "url" and
     * "text"; the links keep the array's order.
     */
    private static LinkListView parseLinkList(JSONObject in) throws JSONException {
        LinkListView linkListView = new LinkListView();
        linkListView.setType(ViewType.Linklist);
        linkListView.setSubtitle(in.getJSONObject("config").getString("prompt"));

        JSONArray data = in.getJSONArray("data");
        linkListView.links = new ArrayList<LinkItem>(data.length());
        for(int i = 0; i < data.length(); i++){
        	LinkItem link = new LinkItem();
        	link.setUrl(data.getJSONObject(i).getString("url"));
        	link.setText(data.getJSONObject(i).getString("text"));
        	linkListView.links.add(link);
        }
        
        return linkListView;
    }

    /**
     * Returns the report content directly, or null for a layout that is neither accordian nor
     * calendar; for "report-tabular" the accordian list is always used, whatever the layout says.
     */
    private static MobileViewItem parseReport(JSONObject in, String category) throws JSONException {
    	MobileViewItem item = null;
    	JSONObject config = in.getJSONObject("config");
        String layout = config.optString("layout");
        // Unlike in parseReportForm, the title is required here: getString throws when it is
        // missing.
        String title = config.getString("title");
        
        // Handle accordian report to render with MobileViewList
        boolean isAccordian = layout != null && layout.equals("accordian");
        if (isAccordian || category.equals("report-tabular")) {
        	item = parseAccordian(title, in.getJSONArray("data"));
        }
        // Handle calendar report to render with MobileViewDetail
        else if(layout != null && layout.equals("calendar")) {
        	long start_date = config.optLong("startDate");
        	long end_date = config.optLong("endDate");
        	int zone_offset = config.optInt("timezoneOffset");
        	JSONObject data = in.getJSONObject("data");
        	item = parseCalendar(title, data, start_date, end_date, zone_offset);
        }
        
        return item;
    }

    /**
     * Needs a "data" object; each of the six message strings falls back to "" when absent.
     */
    private static ResponseMessage parseResponse(JSONObject in) throws JSONException {
        ResponseMessage responseMessage = new ResponseMessage();
        JSONObject data = in.getJSONObject("data");
        
        responseMessage.setType(ViewType.Response);

        responseMessage.setInstruction(data.optString("instruction"));
        responseMessage.setMessage(data.optString("message"));
        responseMessage.setExtendedMessage(data.optString("extendedMessage"));
        responseMessage.setEmpName(data.optString("empName"));
        responseMessage.setDateString(data.optString("dateString"));
        responseMessage.setTimeString(data.optString("timeString"));
        
        return responseMessage;
    }


    /**
     * Entry point: returns a non-null MobileViewItem or throws JSONException with a user-facing
     * message from the context's resources.
     */
    public static MobileViewItem parse(Context context, JSONObject json) throws JSONException {
    	MobileViewItem result = null;
    	try {
        	// A missing category throws inside the try, so it surfaces as the server error, not
        	// the unknown-category one.
        	String category = json.getString("category");

        	if (category.equals("form")) {
        		result = parseForm(json);
            	
        	} else if(category.equals("report")) {
        		result = parseReport(json, category);
            	
        	} else if(category.equals("report-tabular")) {
        		result = parseReport(json, category);
            	
        	} else if (category.equals("response")) {
        		result = parseResponse(json);
                
            } else if (category.equals("linkList")) {
                result = parseLinkList(json);
                
            } else if (category.equals("confirm")) {
            	result = parseConfirm(json);
            	
            } else if (category.equals("report-form")) {
        		result = parseReportForm(json);
        		
            }
    	} catch(JSONException e) {
    		AppLog.errorWithCause("SampleApp", "Reading JSON error.", e);
    		// The original JSON error only reaches the log; callers receive a new exception whose
    		// message is the localized server_error string.
    		throw new JSONException(context.getString(R.string.server_error));
    	}
    	
    	// result is null both for an unrecognized category and for a report whose layout matched
    	// neither branch, e.g. category "report" with layout "".
    	if (result == null) {
        	// 'category is unknown' error
            throw new JSONException(context.getString(R.string.mobileview_activity_err_category_unknown));
        }

        return result;
    }

    
}
