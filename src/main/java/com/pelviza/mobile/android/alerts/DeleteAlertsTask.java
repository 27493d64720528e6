/*
 * AsyncTask that deletes alerts in batches over REST and reports progress to an optional listener.
 * The constructor injects the cache and splits a comma-separated id list into pages of up to five
 * ids. doInBackground sends one delete request per page and polls every 50 ms until the callback
 * raises completedCount before it sends the next page. Each successful page removes its ids from
 * the cache and publishes progress tagged with that page.
 */
package com.pelviza.mobile.android.alerts;

import android.content.Context;
import android.os.AsyncTask;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class DeleteAlertsTask extends AsyncTask<Void, DeleteAlertsTask.Progress, Void> {

	public class Progress {
		int percent;
		String alertId;
		
		public Progress(int p) {
			percent = p;
			alertId = "";
		}
		
		public Progress(int p, String id) {
			percent = p;
			alertId = id;
		}
		
		public String getAlertId() {
			return alertId;
		}
		
		public int getPercent() {
			return percent;
		}
	}
	
	public interface ProgressListener {
		void onDeleteStarted();
		void onDeleteFinished();
		void onDeleteProgress(Progress p);
	}
	
	private static final int PAGE_SIZE = 5;
	
	/* Injected */
	@Inject AlertCache2 alertCache;
	
	private ProgressListener listener;
	
	private List<String> idBatches;
	private int completedCount;
	int progress;
	
	public DeleteAlertsTask(String ids) {
		RoboGuice.getInjector(KronosMobile.getInstance()).injectMembers(this);
		
		this.completedCount = 0;
		this.progress = 0;
		this.idBatches = new ArrayList<String>();
		String[] alertIds = ids.split(",");
		StringBuffer page = new StringBuffer();
		for (int i = 0; i < alertIds.length; i++) {
			// Example: 12 ids give pages of 5, 5 and 2. A new page starts at indices 5 and 10, and
			// the last page is added after the loop.
			if (i > 0 && i % PAGE_SIZE == 0) {
				idBatches.add(page.toString());
				page = new StringBuffer();
			}
			String id = alertIds[i];
			if (page.length() > 0) page.append(",");
			page.append(id);
		}
		idBatches.add(page.toString());
	}
	
	private void logDebug(String p_Message)
	{
		AppLog.info("UKGMobile", "DeleteAlertsTask:" + p_Message);
	}
	
	public void setListener(ProgressListener l) {
		listener = l;
	}
	
	public void clearListener() {
		listener = null;
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) listener.onDeleteStarted();
	}

	@Override
	protected Void doInBackground(Void... params) {
		publishProgress(new Progress(this.progress));
		final int totalBatches = idBatches.size();
		int lastCompletedCount = -1;
		this.completedCount = 0;
		int i = -1;
		while (this.completedCount < totalBatches) {
			
			// A new request goes out only once completedCount has moved past the page last sent,
			// so pages are deleted one at a time and in order.
			if (lastCompletedCount < this.completedCount && this.completedCount < totalBatches) {
				i++;
				lastCompletedCount = this.completedCount;
				final String currentPage = idBatches.get(lastCompletedCount);
				
				AlertUtils.deleteRequest(currentPage, new ResponseHandler() {
					@Override
					public void onSuccess(int requestCode, RESTResponse response, int statusCode, Context context) {
						logDebug("Recieved successful response for delete action.");
						DeleteAlertsTask.this.completedCount++;
						// Example: after the second of three pages, 2/3*100 = 66.67, which floors
						// to 66.
						progress = (int)Math.floor(((double)DeleteAlertsTask.this.completedCount / (double)totalBatches) * 100);
						DeleteAlertsTask.this.publishProgress(new Progress(progress, currentPage));
						for (String id : currentPage.split(",")) {
							alertCache.removeAlert(id);
						}
					}
					
					@Override
					public void onErrorInBackground(int requestCode, RESTResponse response, int statusCode, Context context) {
						logDebug("Recieved FAILED response for delete action.");
						// A failed page still counts as completed, so the loop moves on without
						// retrying and that page's ids stay in the cache.
						DeleteAlertsTask.this.completedCount++;
						progress = (int)Math.floor(((double)DeleteAlertsTask.this.completedCount / (double)totalBatches) * 100);
					}
		
					@Override
					public void onSuccessInBackground(int requestCode, RESTResponse response, int statusCode, Context context) {
					}
		
					@Override
					public void onError(int requestCode, RESTResponse response, int statusCode, Context context) {
					}
				}).execute();
				
				// Estimate published right after sending, based on the pages sent before this one:
				// for page index 1 of 4, 1/4*100 rounds to 25.
				progress = Math.min(100, Math.round(((float)i / (float)totalBatches) * 100));
				this.publishProgress(new Progress(progress));
			}
			
			try {
				Thread.sleep(50);
			} catch (Exception ex) {}
		}
		// The final 100 is published even if some pages failed.
		this.publishProgress(new Progress(100));
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
        if (listener != null) listener.onDeleteFinished();
        // Released so the task holds no reference to the listener once it is done.
        listener = null;
    }

	@Override
	protected void onProgressUpdate(Progress... values) {
        if (listener != null) listener.onDeleteProgress(values[0]);
    }

}
