package com.pelviza.mobile.android.offline;

import android.content.Context;

import com.pelviza.mobile.android.bean.xml.BulkPunchRequest;
import com.pelviza.mobile.android.bean.xml.OfflineMobileView;
import com.pelviza.mobile.android.bean.xml.OfflinePunchRequest;
import com.pelviza.mobile.android.common.data.DataHelper;
import com.pelviza.mobile.android.http.rest.ParallelRequestProcessor;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.restlet.data.Method;

/**
 * Sends stored offline punches and mobile views in at most two bulk POSTs. Local rows are deleted
 * only after the matching request succeeds.
 */
public class OfflineDataUploader extends ParallelRequestProcessor {

	private List<OfflinePunchRequest> offlinePunches;
	private List<OfflineMobileView> offlineMobileViews;
	private String personNum;
	/**
	 * -1 means that request was not built, so it can never equal a real request ID.
	 */
	private int punchRequestID = -1;
	private int mvRequestID = -1;
	private DataHelper helper;
	
	public OfflineDataUploader(Context context, IRequestWatcher watcher, String personNum, long interval, DataHelper helper) {
		super(context, watcher, interval);
		this.personNum = personNum;
		this.helper = helper;
	}
	
	@Override
	protected void buildRequests() {
		OfflineMgr mgr = OfflineMgr.getInstance();
		
		// The two requests are built independently. An IOException skips only its own request and
		// leaves that data on the device for a later sync.
		if (mgr.offlinePunchDataExists()) {
			try {
				// This exact list is what gets deleted on success; punches stored after this read
				// stay on the device.
				offlinePunches = helper.getPunches(personNum);
				BulkPunchRequest request = new BulkPunchRequest();
				request.setOfflinePunches(offlinePunches);
				
				String uri = "/bridge/punch/rest/{apiversion}/bulkpunch";
				punchRequestID = addPostRequest(uri,request.toXML());
			} catch (IOException e) {
				AppLog.errorWithCause("KronosMobile", "Error marshaling punch request to XML.", e);
			}
		}
		
		if (mgr.offlineMVDataExists()) {
			try {
				offlineMobileViews = helper.getMobileViews(personNum);
				StringWriter writer = new StringWriter();
				OfflineMobileView.writeXml(writer, offlineMobileViews);

				String uri = "/bridge/mobile/mobileview/rest/{apiversion}/mobileview/bulkexecute";
				mvRequestID = addPostRequest(uri,writer.toString());
			} catch (IOException e) {
				AppLog.errorWithCause("KronosMobile", "Error marshaling mobileview request to XML.", e);
			}
		}
		
	}

	protected int addPostRequest(String uri, String postData) {
		return addRequest(uri, Method.POST, postData);
	}

	@Override
	public void handleSuccessfulResponseInBackground(int requestId,	RESTResponse response, int totalNbrRequests, Context context) {
		super.handleSuccessfulResponseInBackground(requestId, response, totalNbrRequests, context);
		logD("Received response for URI: " + requests.get(requestId) + "\n" + response.getText());
		
		// Deletes by the IDs that were sent, not by clearing all stored data.
		if (requestId == punchRequestID) {
			logD("Deleting punch data from device.");
			for (OfflinePunchRequest punch : offlinePunches) {
				int id = punch.getId();
				helper.deletePunchData(id);
				logD("Deleting punch of ID: " + id);
			}
		} else if (requestId == mvRequestID) {
			logD("Deleting mobileview data from device.");
			for (OfflineMobileView mobileview : offlineMobileViews) {
				int id = mobileview.getId();
				helper.deleteMobileView(id);
				logD("Deleting mobileview of ID: " + id);
			}
		}
	}
	

	
}
