/*
 * Decides whether the device's location is mocked, from the location's own mock flag or an
 * emulator check, and keeps a positive verdict for the life of the singleton. showDialog adds a
 * MockLocationDialog under its class simple name as tag, and skips the add while a dialog under
 * that tag is already showing.
 */
package com.pelviza.mobile.android.location;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.location.Location;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelviza.mobile.android.utils.AbstractDialogFragment;
import com.pelviza.mobile.android.utils.EmulatorChecker;

@Singleton
public class MockLocationDetector2 implements MockLocationDetector {

    /**
     * Once true it never returns to false, because isMockLocation only recomputes while it is
     * false.
     */
    private boolean cachedMockResult;

    @Inject
    private EmulatorChecker emulatorDetector;

    @SuppressLint("NewApi")
    private boolean isMockReportedByFragment(FragmentManager fragmentManager) {
        AbstractDialogFragment mockLocationDialoFragment = (MockLocationDialog) fragmentManager.findFragmentByTag(MockLocationDialog.class.getSimpleName());
        return mockLocationDialoFragment != null && mockLocationDialoFragment.isDialogShowing();
    }

    @Override
    public boolean isMockLocationDetected() {
        return cachedMockResult;
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {

        if (!isMockReportedByFragment(fragmentManager)) {

            // build dialog
            MockLocationDialog dialog = new MockLocationDialog();

            fragmentManager.beginTransaction()
                           .add(dialog, MockLocationDialog.class.getSimpleName())
                           .commitAllowingStateLoss();
        }
    }

    @Override
    public synchronized boolean isMockLocation(Location location) {
        if (!cachedMockResult) {

            // The emulator check only runs when the location did not come from a mock provider.
            cachedMockResult = location.isFromMockProvider() || emulatorDetector.isEmulator();
        }
        return cachedMockResult;
    }
}
