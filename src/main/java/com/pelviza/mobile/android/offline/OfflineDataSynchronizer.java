/*
 * Runs one background sync pass: it first reloads server data through a RestDataLoader when
 * OfflineMgr reports a load is needed, then uploads stored offline data through an
 * OfflineDataUploader. Each processor is started on the shared request pool and polled until its
 * AsyncTask status is FINISHED. Stage boundaries are posted to the watcher on the activity's UI
 * thread, while progress from the processors is passed straight through. The running stage is told
 * by which processor field is still non-null, so each field is cleared once its stage ends.
 * Nothing runs in offline or demo mode.
 */
package com.pelviza.mobile.android.offline;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.common.data.RestDataLoader;
import com.pelviza.mobile.android.http.rest.ParallelRequestProcessor;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

public class OfflineDataSynchronizer extends AsyncTask<Void, Integer, Void> implements ParallelRequestProcessor.ProcessorCallback {
    
    private OfflineDataUploader dataUploader = null;
    private RestDataLoader dataGatherer = null;
    /**
     * Watcher and activity can be replaced with attach or cleared with detach; while either is
     * null, stage signals are dropped.
     */
    private IDataSyncWatcher watcher;
    private Context appContext;
    private Activity activity;
    
    public OfflineDataSynchronizer(Activity newActivity, IDataSyncWatcher newWatcher, MobileDatabase newHelper) {
        appContext = KronosMobile.getInstance();
        activity = newActivity;
        attach(activity, newWatcher);
        LogonResponse logoninfo = AppPreferences.getLogonSettings(appContext);
        dataGatherer = new RestDataLoader(appContext, this, newHelper);
        // The uploader gets the logged-on person ID and a 3000 ms interval.
        dataUploader = new OfflineDataUploader(appContext, this, logoninfo.personId, 3000L, newHelper);
    }
    
    public void attach(Activity newActivity, IDataSyncWatcher newWatcher) {
        activity = newActivity;
        watcher = newWatcher;
    }
    
    public void detach() {
        activity = null;
        watcher = null;
    }
    
    public void setProcessors(OfflineDataUploader newUploader, RestDataLoader newGatherer) {
        dataUploader = newUploader;
        dataGatherer = newGatherer;
    }
    
    @Override
    protected Void doInBackground(Void... params) {

        boolean isOffline = AppPreferences.isOfflineEnabled(appContext);
        boolean inDemoMode = AppPreferences.isDemoMode(appContext);
        if (isOffline || inDemoMode) {
            //no online work should be done in offline or demo mode.
            return null;
        }
        if(gatherNeeded()) {
            // The gather is started before its start signal is posted.
            doGather();
            onGatherStart();
            // Blocks this background thread, checking every 50 ms, until the loader finishes.
            while (!getGatherStatus().equals(Status.FINISHED)) {
                SystemClock.sleep(50l);       
                }
            
            onGatherEnd();
        }
        
        //clear packet of data, allow GC to take it
        dataGatherer = null;
        
        // The gather field has been cleared, so progress and finish callbacks from here on take
        // the upload branch.
        if (uploadNeeded()) {
            onUploadStart();
            doUpload();
            // Polls every 20 ms until the uploader finishes.
            while (!getUploadStatus().equals(Status.FINISHED)) {
                SystemClock.sleep(20l);
                }
            onUploadEnd();
        }
        
        //once again, clear and allow GC to handle.
        dataUploader = null;
        // Signalled after both stages, including when neither stage was needed.
        onSyncDone();
        return null;
    }
    
    /**
     * Protected hooks that, along with setProcessors, let the processors and their status checks
     * be replaced.
     */
    protected Status getGatherStatus() { return dataGatherer.getStatus(); }
    protected Status getUploadStatus() { return dataUploader.getStatus(); }
    protected void doGather() {
        dataGatherer.executeOnExecutor(ParallelRequestProcessor.KR_THREAD_POOL_EXECUTOR, (Void[])null);
    }
    protected void doUpload() {
        dataUploader.executeOnExecutor(ParallelRequestProcessor.KR_THREAD_POOL_EXECUTOR, (Void[])null);
    }
    
    //signal the watcher on the UI thread
    private void onGatherStart() {
        // Runs the watcher callback on the activity's UI thread; skipped when either the activity
        // or the watcher is detached.
        if (activity != null && watcher != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    watcher.onGatherStart();
                }
            });
        }
    }
    private void onGatherEnd() {
        if (activity != null && watcher != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() { watcher.onGatherEnd(); }
            });
        }
    }
    private void onUploadStart() {
        if (activity != null && watcher != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() { watcher.onUploadStart(); }
            });
        }        
    }
    private void onUploadEnd() {
        if (activity != null && watcher != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() { watcher.onUploadEnd(); }
            });
        }        
    }
    private void onSyncDone() {
        if (activity != null && watcher != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() { watcher.onSyncDone(); }
            });
        }            
    }
    
    private boolean gatherNeeded() {
        return OfflineMgr.getInstance().dataLoadNeeded();
    }
    
    /**
     * An upload runs when offline mode is on or OfflineMgr reports stored offline data.
     */
    private boolean uploadNeeded() {
        boolean offline = AppPreferences.isOfflineEnabled(appContext);
        boolean offlineDataExists =  OfflineMgr.getInstance().offlineDataExists();
        return offline || offlineDataExists;
    }
    
    /**
     * Receives stage and progress signals; stage signals arrive on the UI thread, progress on the
     * processor's callback thread.
     */
    public interface IDataSyncWatcher {
        public void onGatherStart();
        public void onGatherEnd();
        public void onUploadStart();
        public void onUploadEnd();
        public void onSyncDone();
        public void onGatherProgress(int progress);
        public void onUploadProgress(int progress);
    }

	@Override
	public void onResponse(String uri, String data) { /* nothing to do here */ }

	@Override
	public void onSending(String uri) { /* nothing to do here */ }

	/**
	 * Called by whichever processor is running, on its callback thread. It only logs: the watcher
	 * hears the stage's end from doInBackground.
	 */
	@Override
	public void onFinished() {
		// While gathering, dataGatherer is non-null; once doInBackground clears it, the same
		// callback reports on the upload.
		if(dataGatherer != null) {
			logD("DataGathering done.");
		} else if(dataUploader != null) {
			logD("DataUpload done.");
		}
	}

	@Override
	public void onProgress(int progress) {
		// Unlike the stage signals, progress goes to the watcher directly on the calling thread,
		// not through runOnUiThread.
		if(dataGatherer != null) {
			logV("DataGather " + progress + "% complete.");
			if(watcher != null) {
				watcher.onGatherProgress(progress);
			}
		} else if(dataUploader != null) {
			logV("DataUpload " + progress + "% complete.");
			if(watcher != null) {
				watcher.onUploadProgress(progress);
			}
		}
	}
    
	private void logD(String msg) {
		AppLog.debug("KronosMobile", "OfflineDataSynchronizer::" + msg);
	}

	private void logV(String msg) {
		AppLog.debug("KronosMobile", "OfflineDataSynchronizer::" + msg);
	}
}
