package com.pelviza.mobile.android.http.rest.activity;

import android.app.Fragment;
import android.os.Bundle;

// This fragment holds the state of a KMActivity
// and survives configuration changes
public class RetainedStateFragment extends Fragment {
	
	// true once markHandled() has been called
	private boolean handled = false;
	// state to be shared with the activity
	private KMActivity.ActivityState state = new KMActivity.ActivityState();
	
	public boolean isHandled() {
		return handled;
	}
	
	/**
	 * The same state object is returned across configuration changes because the fragment instance
	 * itself is retained.
	 */
	public KMActivity.ActivityState getState() {
		return state;
	}
	
	/**
	 * Once set, handled stays true for the life of this retained instance; nothing resets it.
	 */
	public void markHandled() {
		handled = true;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }
	
}
