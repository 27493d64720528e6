/*
 * Keeps an ActivityState and a breadcrumb flag in a retained fragment, so both outlive the host
 * activity when it is recreated on a configuration change.
 */
package com.pelviza.mobile.android.http.rest.activity;

import android.app.Fragment;
import android.os.Bundle;

@SuppressWarnings("deprecation")
public class SavedStateFragment extends Fragment {
    private boolean breadcrumb = false;
    private KMActivity.ActivityState savedState = new KMActivity.ActivityState();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
    
    public KMActivity.ActivityState getSavedState() {
        return savedState;
    }
    
    /**
     * The flag only goes one way: nothing here clears it once set.
     */
    public void setBreadcrumb() {
    	breadcrumb = true;
    }
    
    public boolean getBreadcrumb() {
    	return breadcrumb;
    }
}
