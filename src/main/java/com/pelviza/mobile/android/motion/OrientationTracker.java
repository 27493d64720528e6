/*
 * Detects a quick portrait-to-landscape-to-portrait rotation for each activity class.
 * startTracking clears an activity's queue and seeds it with the current orientation. Each
 * trackConfigurationChange appends a timestamped sample, keeps at most three, and calls the
 * listener when the three form the pattern. One shared instance holds a queue per activity class
 * name.
 */
package com.pelviza.mobile.android.motion;

import android.app.Activity;
import android.content.res.Configuration;

import com.pelviza.mobile.android.logging.AppLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class OrientationTracker {
	private static OrientationTracker instance = new OrientationTracker();
	/**
	 * Keyed by activity class name, so two instances of the same activity class share one queue.
	 */
	private Map<String, LinkedList<OrientationSample>> queues = new HashMap<String, LinkedList<OrientationSample>>();

	private OrientationTracker() {

	}

	public static OrientationTracker getInstance() {
		return instance;
	}

	private synchronized LinkedList<OrientationSample> getQueue(Activity activity) {
		String key = activity.getClass().getName();
		LinkedList<OrientationSample> queue = queues.get(key);
		if (queue == null) {
			log("Creating orientation queue for activity: " + key);
			queue = new LinkedList<OrientationSample>();
			queues.put(key, queue);
		}
		return queue;
	}

	/**
	 * Only the gap between the landscape sample and the final portrait sample is timed, so the
	 * first sample can be any age.
	 */
	private boolean isRotationPattern(LinkedList<OrientationSample> queue) {
		if (queue.size() == 3) {
			OrientationSample sample1 = queue.get(0);
			OrientationSample sample2 = queue.get(1);
			OrientationSample sample3 = queue.get(2);
			// Example: portrait at 0, landscape at 500 and portrait at 1200 give dt 700, which is
			// within 1000, so the pattern matches.
			long dt = sample3.timeMillis - sample2.timeMillis;
			if ((sample1.orientation == Configuration.ORIENTATION_PORTRAIT) && (sample2.orientation == Configuration.ORIENTATION_LANDSCAPE) && (sample3.orientation == Configuration.ORIENTATION_PORTRAIT)
					&& (dt <= 1000)) {
				return true;
			}
		}
		return false;
	}

	private void log(String message) {
		AppLog.debug("WorkforceApp", "OrientationTracker:" + message);
	}

	public void reset() {
		queues = new HashMap<String, LinkedList<OrientationSample>>();
	}

	public void startTracking(Activity activity) {
		startTracking(activity, System.currentTimeMillis());
	}

	public void startTracking(Activity activity, long timeMillis) {
		LinkedList<OrientationSample> queue = getQueue(activity);
		// Clearing drops any partial pattern from before, so detection restarts from the current
		// orientation.
		queue.clear();
		OrientationSample sample = new OrientationSample();
		sample.timeMillis = timeMillis;
		sample.orientation = activity.getResources().getConfiguration().orientation;
		queue.add(sample);
	}

	public void trackConfigurationChange(Activity activity, Configuration configuration, OrientationListener listener) {
		trackConfigurationChange(activity, configuration, listener, System.currentTimeMillis());
	}

	public void trackConfigurationChange(Activity activity, Configuration configuration, OrientationListener listener, long timeMillis) {
		LinkedList<OrientationSample> queue = getQueue(activity);
		// Dropping the oldest sample before adding keeps the window at three samples.
		if (queue.size() == 3) {
			queue.remove();
		}
		OrientationSample sample = new OrientationSample();
		sample.orientation = configuration.orientation;
		sample.timeMillis = timeMillis;
		queue.add(sample);
		if (isRotationPattern(queue)) {
			listener.onPatternDetected();
			// The two removals leave only the final portrait sample, which can start the next
			// pattern.
			queue.remove();
			queue.remove();
		}
	}

	public interface OrientationListener {
		public void onPatternDetected();
	}

	class OrientationSample {
		int orientation;
		long timeMillis;
	}
}
