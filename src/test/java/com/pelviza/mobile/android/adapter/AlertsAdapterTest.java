/*
 * Builds an AlertsAdapter over two alerts in edit mode with one uuid saved as chosen, then taps
 * the rows' checkboxes through views got from getView and checks each selection set the adapter
 * hands its observer. Each tap reports the whole selection, not just the change. Switching to view
 * mode must then hide the checkbox and show the priority icon.
 */
package com.pelviza.mobile.android.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.alerts.AlertViewMode;
import com.pelviza.mobile.android.bean.xml.Notification2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/** The alert list's selection: restored from the saved uuids, toggled per row, and reported whole to the alert center. */
@RunWith(RobolectricTestRunner.class)
public class AlertsAdapterTest {

    /**
     * Only the uuid differs between alerts; the other fields get fixed values so each row has a
     * type, subject, time and priority to show.
     */
    private static Notification2 alert(String uuid) {
        Notification2 n = new Notification2();
        n.uuid = uuid;
        n.type = "PUNCH";
        n.subject = "Subject " + uuid;
        n.creationDateTime = "2020-01-02T08:30:00-05:00";
        n.priority = "PRIORITY_HIGH";
        return n;
    }

    @Test
    public void checkboxesToggleTheSavedSelectionAndReportItAndViewModeHidesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Notification2> alerts = new ArrayList<Notification2>(Arrays.asList(alert("a"), alert("b")));
        // Each report the observer receives, in order; index 0 holds the first tap's.
        final List<Set<String>> reported = new ArrayList<Set<String>>();
        Observer observer = new Observer() {
            @SuppressWarnings("unchecked")
            public void update(Observable o, Object data) {
                // Copied, so each entry keeps the selection as it was when reported, even if the
                // adapter passes the same set object again later.
                reported.add(new HashSet<String>((Set<String>) data));
            }
        };
        // Edit mode with "a" as the saved selection, so row 0 starts checked; that is why the
        // first report below already holds "a".
        AlertsAdapter adapter = new AlertsAdapter(activity, observer, alerts, AlertViewMode.EDIT, "a");
        FrameLayout parent = new FrameLayout(activity);

        // Tapping row 1 adds "b" to the restored "a", giving {a, b}.
        adapter.getView(1, null, parent).findViewById(R.id.selectedIcon).performClick();
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), reported.get(0));
        // Tapping row 0 next drops "a", leaving {b}.
        adapter.getView(0, null, parent).findViewById(R.id.selectedIcon).performClick();
        assertEquals(new HashSet<String>(Arrays.asList("b")), reported.get(1));

        adapter.setScreenMode(AlertViewMode.VIEW);
        // A fresh row (null convertView) got after the mode change shows whether getView itself
        // applies the new mode.
        View row = adapter.getView(0, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.selectedIcon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.priorityIcon).getVisibility());
    }
}
