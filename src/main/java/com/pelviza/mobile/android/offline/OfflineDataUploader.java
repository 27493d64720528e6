/*
 * Builds up to two POST requests from data stored on the device, one bulk punch request and one
 * bulk mobileview request, for the ParallelRequestProcessor base to send. The lists read for each
 * request are kept, so a successful response deletes exactly the rows that were sent. Request IDs
 * start at -1, so a kind of data that was not sent matches no response.
 */
package com.pelviza.mobile.android.offline;

import android.content.Context;

import com.pelviza.mobile.android.bean.xml.BulkPunchRequest;
import com.pelviza.mobile.android.bean.xml.MobileViewEntry;
import com.pelviza.mobile.android.bean.xml.OfflinePunch;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.http.rest.ParallelRequestProcessor;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.restlet.data.Method;

public class OfflineDataUploader extends ParallelRequestProcessor {

	private List<OfflinePunch> offlinePunches;
	private List<MobileViewEntry> offlineMobileViews;
	private String personNum;
	private int punchRequestID = -1;
	private int mvRequestID = -1;
	private MobileDatabase helper;
	
	public OfflineDataUploader(Context context, ProcessorCallback watcher, String personNum, long interval, MobileDatabase helper) {
		super(context, watcher, interval);
		this.personNum = personNum;
		this.helper = helper;
	}
	
	@Override
	protected void prepareRequests() {
		OfflineMgr mgr = OfflineMgr.getInstance();
		
		// A marshaling failure is logged and that request is skipped, leaving its ID at -1; the
		// other request is still prepared.
		if (mgr.offlinePunchDataExists()) {
			try {
				offlinePunches = helper.getPunches(personNum);
				BulkPunchRequest request = new BulkPunchRequest();
				request.setOfflinePunches(offlinePunches);
				
				String uri = "/bridge/punch/rest/{apiversion}/bulkpunch";
				// Keeps the ID returned by the base class so onSuccess can tell which response
				// this is.
				punchRequestID = addPostRequest(uri,request.buildXml());
			} catch (IOException e) {
				AppLog.errorWithCause("KronosMobile", "Error marshaling punch request to XML.", e);
			}
		}
		
		if (mgr.offlineMVDataExists()) {
			try {
				offlineMobileViews = helper.getMobileViewRequests(personNum);
				StringWriter writer = new StringWriter();
				MobileViewEntry.writeAll(writer, offlineMobileViews);

				String uri = "/bridge/mobile/mobileview/rest/{apiversion}/mobileview/bulkexecute";
				mvRequestID = addPostRequest(uri,writer.toString());
			} catch (IOException e) {
				AppLog.errorWithCause("KronosMobile", "Error marshaling mobileview request to XML.", e);
			}
		}
		
	}

	/**
	 * Each request built here is a POST carrying an XML body.
	 */
	protected int addPostRequest(String uri, String postData) {
		return addRequest(uri, Method.POST, postData);
	}

	@Override
	public void onSuccess(int requestId,	RESTResponse response, int statusCode, Context context) {
		// Base handling runs first, then the sent rows are deleted by their database IDs.
		super.onSuccess(requestId, response, statusCode, context);
		logMessage("Received response for URI: " + uris.get(requestId) + "\n" + response.getText());
		
		if (requestId == punchRequestID) {
			logMessage("Deleting punch data from device.");
			// Deletes the punches listed when the request was built, not a fresh query, so rows
			// saved after that stay for the next upload.
			for (OfflinePunch punch : offlinePunches) {
				int id = punch.getId();
				helper.deletePunchData(id);
				logMessage("Deleting punch of ID: " + id);
			}
		} else if (requestId == mvRequestID) {
			logMessage("Deleting mobileview data from device.");
			for (MobileViewEntry mobileview : offlineMobileViews) {
				int id = mobileview.getId();
				helper.deleteMobileViewRequest(id);
				logMessage("Deleting mobileview of ID: " + id);
			}
		}
	}
	

	
}
