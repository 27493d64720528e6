/*
 * Before any subclass code runs, onCreate has the injector belonging to the host activity fill in
 * the fragment's members; a subclass overriding onCreate must call super to get this.
 */
package com.pelviza.mobile.android;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import roboguice.RoboGuice;

/**
 * Fragment base class that injects the fragment's members (without views).
 */
public abstract class InjectingFragment extends Fragment
{
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
	super.onCreate (savedInstanceState);
	RoboGuice.getInjector (getActivity ()).injectMembersWithoutViews (this);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
	super.onViewCreated (view, savedInstanceState);
    }
}
