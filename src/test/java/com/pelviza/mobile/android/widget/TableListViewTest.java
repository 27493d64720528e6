/*
 * Inflates the read-only timecard layout, gives its TableListView an adapter over three day
 * labels, and checks the rows and dividers it produces. The adapter supplies computeFlag, which
 * decides whether a row's divider shows, and bindRow, which fills the date cell. The table is
 * expected to report one position more than there are items, with the items at positions 1 to 3.
 */
package com.pelviza.mobile.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The timecard grid: rows come from the table's row layout, and a divider closes each group of rows (a day). */
@RunWith(RobolectricTestRunner.class)
public class TableListViewTest {

    @Test
    public void rowsOfOneDayShareAGroupClosedByADivider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TableListView table = (TableListView) LayoutInflater.from(activity)
                .inflate(R.layout.timecard_readonly, null).findViewById(R.id.timecard_table);
        table.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // TableAdapter is an inner class of TableListView, so it is created through the table
        // instance; the initialiser block sets the items.
        TableListView.TableAdapter<String> days = table.new TableAdapter<String>() {
            {
                items = Arrays.asList("Mon", "Mon", "Tue");
            }

            @Override
            protected boolean computeFlag(int position, String day) {
                // Traced with the rows below: (1, "Mon") finds "Mon" at index 1 and gives false;
                // (2, "Mon") finds "Tue" and gives true; (3, "Tue") is at the end of the list and
                // gives true. These match the GONE, VISIBLE, VISIBLE dividers asserted below.
                return position == items.size() || !items.get(position).equals(day);
            }

            @Override
            protected void bindRow(int position, View row, boolean firstRow, String day) {
                ((TextView) row.findViewById(R.id.timecard_row_date)).setText(day);
            }
        };

        assertEquals(4, days.getCount());
        ViewGroup first = (ViewGroup) days.getView(1, null, table);
        ViewGroup second = (ViewGroup) days.getView(2, null, table);
        ViewGroup third = (ViewGroup) days.getView(3, null, table);
        assertEquals("Mon", ((TextView) first.findViewById(R.id.timecard_row_date)).getText().toString());
        // Child 3 of each row view is the divider that is checked. Child 2 is a TableRow, expected
        // to hold five cells from the row layout.
        assertEquals(View.GONE, first.getChildAt(3).getVisibility());
        assertEquals(View.VISIBLE, second.getChildAt(3).getVisibility());
        assertEquals(View.VISIBLE, third.getChildAt(3).getVisibility());
        assertEquals(5, ((TableRow) first.getChildAt(2)).getChildCount());
    }
}
