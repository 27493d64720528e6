package com.pelviza.mobile.android.alerts.widget;

import com.pelviza.mobile.android.bean.xml.Notification2;

import java.util.LinkedList;

/**
 * While the viewpager is animating between pages, a queue is kept of alerts who
 * will want to be added or deleted after the animation is complete.
 */
public class AlertUpdateQueue {
	/**
	 * Static, so the queue is shared by every widget and outlives any one of them.
	 */
	private static LinkedList<PendingUpdate> pending = new LinkedList<PendingUpdate>();

	private static class PendingUpdate {
		UpdateType type;
		Notification2 alert;

		PendingUpdate(UpdateType type, Notification2 alert) {
			this.type = type;
			this.alert = alert;
		}
	}

	public static enum UpdateType {
		ADD, DELETE
	};

	public static void enqueue(UpdateType type, Notification2 alert) {
		pending.offer(new PendingUpdate(type, alert));
	}

	/**
	 * Ensure all the queued updates are applied to the specified widget.
	 * Clear the queue.
	 * @param widget The target widget.
	 */
	public static void flush(AlertsWidget widget) {
		// Applied in arrival order until empty. flush calls addAlert and removeAlert directly, so
		// nothing is queued again.
		while (pending.peek() != null) {
			PendingUpdate action = pending.poll();
			if (action.type == UpdateType.ADD) {
				widget.addAlert(action.alert);
			} else if (action.type == UpdateType.DELETE) {
				widget.removeAlert(action.alert);
			}
		}
	}
}
