/*
 * Immutable millisecond time plus whether it came from the server clock at login rather than the
 * device.
 */
package com.pelviza.mobile.android.offline;

public class OfflineTimestamp {

	private boolean server;
	private long timestampMS;
	
	public OfflineTimestamp(boolean server, long timestampMS) {

		this.server = server;
		this.timestampMS = timestampMS;
	}
	
	public boolean isServer() { return server; }
	public long getTimestampMS() { return timestampMS; }
}
