/*
 * Turns a list of staffing records into a flat list: for each record, a location header row
 * followed by one row per job variance. The constructor and rebuild first sort the records in
 * place using this adapter's compare, which reads mSortMode. They then rebuild the rows, numbering
 * ids from zero. Each row draws itself through bind into a shared holder, showing either the
 * header half or the data half of one layout. setSortMode and setSummaries only store values and
 * take effect at the next rebuild. The display mode is read at bind time, so it applies at the
 * next redraw.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StaffingActivity.OnStaffingChangedListener;
import com.pelviza.mobile.android.StaffingActivity.OnStaffingSelectedListener;
import com.pelviza.mobile.android.bean.xml.JobVariance;
import com.pelviza.mobile.android.bean.xml.Location2;
import com.pelviza.mobile.android.bean.xml.StaffingRecord;
import com.pelviza.mobile.android.bean.xml.VolumeCoverage;
import com.pelviza.mobile.android.staffing.StaffingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StaffingListAdapter extends BaseAdapter implements Comparator<StaffingRecord> {

    /**
     * Data row for one job variance; the location is kept so the job can be shown relative to the
     * location's path.
     */
    public class StaffingRow {
        StaffingRow(JobVariance detail, Location2 location, long id) {
            this.location = location;
            this.detail = detail;
            this.id = id;
        }

        Location2 location;
        JobVariance detail;
        long id;

        public void bind(StaffingRowHolder holder) {
            String pathToJob = StaffingHelper.stripPathPrefix(detail.jobPath, location.path);

            // Both visibilities are set on every bind because the view may have been recycled from
            // a header row.
            holder.headerView.setVisibility(View.GONE);
            holder.dataView.setVisibility(View.VISIBLE);

            holder.jobText.setText(pathToJob);

            String str = "";
            // mDisplayMode must be set before a data row is bound, since equals is called on it.
            // COUNTS shows the planned and scheduled pair; any other mode shows the variance
            // number.
            if (mDisplayMode.equals(OnStaffingSelectedListener.COUNTS)) {
                str = StaffingHelper.formatLocationPair(detail.planned, detail.scheduled);
            } else {
                str = StaffingHelper.formatNonZeroNumber(detail.variance);
            }

            holder.coverageText.setText(str);
            // Reset to VISIBLE first, because a recycled view may have been hidden by the COUNTS
            // check case below.
            holder.arrowImage.setVisibility(View.VISIBLE);
            if (StaffingHelper.hasPositiveVariance(detail)) {
                holder.arrowImage.setImageResource(R.drawable.arrow_blue_sml);
            } else if (StaffingHelper.hasNegativeVariance(detail)) {
                holder.arrowImage.setImageResource(R.drawable.arrow_red_sml);
            } else {
                // With neither a positive nor a negative variance the check image is used, but in
                // COUNTS mode it is made INVISIBLE, keeping its space.
                holder.arrowImage.setImageResource(R.drawable.variance_check);
                if (mDisplayMode.equals(OnStaffingSelectedListener.COUNTS)) {
                    holder.arrowImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Header row for a record's location. It passes null as the detail, so only this override of
     * bind may run on it, and the override touches header views only.
     */
    public class StaffingLocationRow extends StaffingRow {
        VolumeCoverage coverage;

        StaffingLocationRow(Location2 location, VolumeCoverage coverage, long id) {
            super(null, location, id);
            this.location = location;
            this.coverage = coverage;
        }

        @Override
        public void bind(StaffingRowHolder holder) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.dataView.setVisibility(View.GONE);
            holder.locationText.setText(location.name);
            holder.pathText.setText(StaffingHelper.removeLastSegment(location.path));
            // The coverage texts are blanked when there is no summary, so a recycled view does not
            // keep another location's numbers.
            if (coverage != null) {
                holder.overCoverageText.setText(coverage.overCoverage);
                holder.underCoverageText.setText(coverage.underCoverage);
            } else {
                holder.overCoverageText.setText("");
                holder.underCoverageText.setText("");
            }
        }

    }
    
    protected Context context;
    protected List<StaffingRecord> summaries;
    protected List<StaffingRow> items;
    private OnStaffingSelectedListener mDisplayMode = null;
    private OnStaffingChangedListener mSortMode;

    /**
     * Counter for row ids, reset to zero by rebuild. Rows are appended in the same order as ids
     * are handed out, so each id equals its row's position.
     */
    long nextId;

    public StaffingListAdapter(Context context, List<StaffingRecord> summaries, OnStaffingSelectedListener displayMode,
            OnStaffingChangedListener sortMode) {
        this.context = context;
        this.summaries = summaries;
        this.mDisplayMode = displayMode;
        this.mSortMode = sortMode;
        rebuild();
    }

    // Orders by parent path then location name, or the reverse, depending on the sort mode.
    public int compare(StaffingRecord a, StaffingRecord b) {
        String aUnit = StaffingHelper.removeLastSegment(a.location.path);
        String bUnit = StaffingHelper.removeLastSegment(b.location.path);
        int res = 0;
        // In LOCATION mode the parent path decides first and the name breaks ties; UNIT reverses
        // that. For any other mode res stays 0, so all records compare equal and the stable
        // Collections.sort keeps their order.
        switch (mSortMode) {
            case LOCATION: {
                res = aUnit.compareTo(bUnit);
                if(res == 0) {
                    res = a.location.name.compareTo(b.location.name);
                }
            }
            break;
            case UNIT: {
                res = a.location.name.compareTo(b.location.name);
                if(res == 0) {
                    res = aUnit.compareTo(bUnit);
                }
            }
            break;
        }
        return res;
    }
    
    protected void sortBy(OnStaffingChangedListener sortMode) {
        // The order comes from compare, which reads the mSortMode field. Sorting reorders the
        // summaries list itself, which is the caller's own list.
        Collections.sort(summaries, this);
    }
    
    @Override
    public StaffingRow getItem(int position) {
        return items.get(position);
    }

    public OnStaffingChangedListener getSortMode() {
        return mSortMode;
    }

    // Flattens each summary into a header row followed by one row per job detail.
    public void rebuild() {
        // Sorting happens before the rows are built, so header/detail groups come out in sort
        // order.
        sortBy(mSortMode);
        nextId = 0;
        items = new ArrayList<StaffingRow>();
        for (StaffingRecord summary : summaries) {
            // With record A having two details and record B none, the rows become A header id 0, A
            // details ids 1 and 2, then B header id 3.
            StaffingRow row = new StaffingLocationRow(summary.location, summary.staffingSummary, nextId++);
            items.add(row);
            for (JobVariance detail : summary.staffingDetails) {
                row = new StaffingRow(detail, summary.location, nextId++);
                items.add(row);
            }
        }
    }

    /**
     * Only stores the mode; rows pick it up the next time bind runs.
     */
    public void setDisplayMode(OnStaffingSelectedListener mDisplayMode) {
        this.mDisplayMode = mDisplayMode;
    }

    public int getCount() {
        return items.size();
    }

    public long getItemId(int position) {
        // Same as the position, because rebuild numbers rows sequentially.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StaffingRow row = items.get(position);
        // One layout serves both row types; the holder is built once per inflated view and reused
        // from the tag afterwards.
        if (convertView == null) {
            StaffingRowHolder holder = new StaffingRowHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.staffing_row, null);
            convertView.setTag(holder);
            holder.headerView = convertView.findViewById(R.id.staffing_header_view);
            holder.dataView = convertView.findViewById(R.id.staffing_data_view);
            holder.locationText = (TextView) convertView.findViewById(R.id.staffing_location_text);
            holder.pathText = (TextView) convertView.findViewById(R.id.staffing_path_to_location_text);
            holder.jobText = (TextView) convertView.findViewById(R.id.staffing_job_text);
            holder.coverageText = (TextView) convertView.findViewById(R.id.staffing_coverage_text);
            holder.overCoverageText = (TextView) convertView.findViewById(R.id.staffing_overcoverage_text);
            holder.underCoverageText = (TextView) convertView.findViewById(R.id.staffing_undercoverage_text);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.staffing_coverage_arrow);
        }

        // Each row type decides which half of the layout is visible and fills only that half.
        row.bind((StaffingRowHolder) convertView.getTag());

        return convertView;
    }

    public static class StaffingRowHolder {
        public View headerView;
        public View dataView;
        public TextView locationText;
        public TextView pathText;
        public TextView overCoverageText;
        public TextView underCoverageText;
        public TextView jobText;
        public TextView coverageText;
        public ImageView arrowImage;
    }

    /**
     * Stored only; compare uses it from the next rebuild.
     */
    public void setSortMode(OnStaffingChangedListener sortMode) {
        mSortMode = sortMode;
    }

    /**
     * Replaces the list reference; rows are not rebuilt until rebuild runs.
     */
    public void setSummaries(List<StaffingRecord> summaries) {
        this.summaries = summaries;
    }
}
