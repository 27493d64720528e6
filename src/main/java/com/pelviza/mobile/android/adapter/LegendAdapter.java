/*
 * Feeds an expandable list with read-only legend groups: each key of the supplied map becomes a
 * group header, and that key's list of LegendItem values becomes the group's child rows. The key
 * order is captured once in the constructor, while each call looks up the item list from the map
 * by key. A group position maps to a key through groupKeys, and a child position indexes into that
 * key's list. Group rows show an expand arrow and a title; child rows show a title, a coloured
 * swatch, and either an icon or a short coloured label.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.timecard.legend.builder.LegendItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LegendAdapter extends BaseExpandableListAdapter {

    /**
     * Copy of the map's key set taken in the constructor, and its index is the group position, so
     * groups appear in the map's iteration order. Each key is also passed to TextView.setText(int)
     * as the group title, so it has to be a string resource id.
     */
    private List<Integer> groupKeys; //These are the top level group identifiers.
    private Map<Integer, List<LegendItem>> legendGroups; //This will be a mapping of group identifier to list of items
    private Context context;

    /**
     * Instantiates a new adapter for a given group hierarchy
     */
    public LegendAdapter(Context context, Map<Integer, List<LegendItem>> legendGroups) {
        this.context = context;
        this.legendGroups = legendGroups;
        groupKeys = new ArrayList<>(legendGroups.keySet());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Integer key = groupKeys.get(groupPosition);
        List<LegendItem> items = legendGroups.get(key);

        return items.get(childPosition);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the child's position within its group, so children at the same position in
        // different groups report the same id.
        return childPosition;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled view skips inflation. Every widget below is set on each call, so nothing from
        // the previously shown child carries over.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.legend_item_readonly, null);
        }

        Integer key = groupKeys.get(groupPosition);
        List<LegendItem> items = legendGroups.get(key);
        LegendItem selectedItem = items.get(childPosition);

        TextView detail = (TextView) convertView.findViewById(R.id.legend_item_title);
        TextView label = (TextView) convertView.findViewById(R.id.legend_item_image_text);
        ImageView icon = (ImageView) convertView.findViewById(R.id.legend_item_image);
        LinearLayout iconBackground = (LinearLayout) convertView.findViewById(R.id.legend_item_image_background);

        detail.setText(selectedItem.getTitleRes());
        iconBackground.setBackgroundResource(selectedItem.getBackgroundColorRes());

        // An icon resource of 0 means no icon. The drawable is cleared rather than left alone, so
        // a recycled row does not keep the previous child's icon.
        if (selectedItem.getIconRes() != 0) {
            Drawable iconDrawable = this.context.getResources().getDrawable(selectedItem.getIconRes(), null);
            icon.setImageDrawable(iconDrawable);
        } else {
            icon.setImageDrawable(null);
        }

        // A non-zero subtitle resource switches the swatch to text mode: the icon is hidden and
        // the label shows the subtitle in its colour resource. Otherwise the label is hidden and
        // the icon shown, so a swatch displays one or the other, not both.
        if (selectedItem.getSubtitleRes() != 0) {
            icon.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
            label.setText(selectedItem.getSubtitleRes());
            label.setTextColor(this.context.getResources().getColor(selectedItem.getSubtitleColorRes()));
        } else {
            icon.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
        }

        return convertView;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        Integer key = groupKeys.get(groupPosition);
        List<LegendItem> items = legendGroups.get(key);

        return items.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public Object getGroup(int groupPosition) {
        Integer key = groupKeys.get(groupPosition);
        List<LegendItem> items = legendGroups.get(key);

        // Returns the group's whole item list, not its key.
        return items;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        return groupKeys.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.legend_group_readonly, null);
        }

        ImageView indicator = (ImageView) convertView.findViewById(R.id.legend_group_indicator);
        Drawable backgroundDrawable = null;

        // The arrow points down while the group is expanded and right while it is collapsed. It is
        // reset on every bind because convertView may come from a group in the other state.
        if (isExpanded) {
            backgroundDrawable = this.context.getResources().getDrawable(R.drawable.legend_expand_indicator_down, null);
        } else {
            backgroundDrawable = this.context.getResources().getDrawable(R.drawable.legend_expand_indicator_right, null);
        }

        indicator.setImageDrawable(backgroundDrawable);

        TextView title = (TextView) convertView.findViewById(R.id.legend_group_item_title);
        // The Integer key is unboxed so the int overload of setText is chosen, which resolves it
        // as a string resource.
        title.setText(groupKeys.get(groupPosition).intValue());

        return convertView;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

}
