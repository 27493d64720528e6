/*
 * Feeds an expandable list with a read-only legend in which each map key is a string resource id
 * used as a group title and its list of LegendItemObject entries form the children. Group
 * positions index a key list copied from the map once at construction, and every lookup goes
 * through that list into the map. Child rows show a title, a background color and either an image
 * or a short text.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.timecard.legend.builder.LegendItemObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LegendListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private Map<Integer, List<LegendItemObject>> mLegend;
	private List<Integer> mGroupTitles;

	public LegendListAdapter (final Context context, final Map<Integer, List<LegendItemObject>> legend) {
		mContext= context;
		mLegend= legend;
		// Group order follows the map's key iteration order, copied once, so later changes to the
		// map's keys are not seen.
		mGroupTitles= new ArrayList<Integer>(legend.keySet());
	}

	@Override
	public int getGroupCount () {
		return mGroupTitles.size();
	}

	@Override
	public int getChildrenCount (final int groupPosition) {
		return mLegend.get(mGroupTitles.get(groupPosition)).size();
	}

	@Override
	public Object getGroup (final int groupPosition) {
		return mLegend.get(mGroupTitles.get(groupPosition));
	}

	@Override
	public Object getChild (final int groupPosition, final int childPosition) {
		return mLegend.get(mGroupTitles.get(groupPosition)).get(childPosition);
	}

	/**
	 * Ids are plain positions: group ids are the group index and child ids restart at 0 in every
	 * group, so a child id is unique only within its group.
	 */
	@Override
	public long getGroupId (final int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId (final int groupPosition, final int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds () {
		return true;
	}

	@Override
	public View getGroupView (final int groupPosition,
	                          final boolean isExpanded,
	                          View convertView,
	                          final ViewGroup parent) {

		// Inflate a group item
		if (convertView == null) {
			final LayoutInflater
				inflater= (LayoutInflater)
					mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The view is inflated without a parent and is handed back as convertView on later
			// calls for reuse.
			convertView= inflater.inflate(R.layout.legend_group_readonly, null);
		}
		final ImageView groupIndicator= (ImageView)
			convertView.findViewById(R.id.legend_group_indicator);
		// The arrow drawable follows the expanded state and is set on every call because the view
		// may be recycled.
		if (isExpanded) {
			groupIndicator.setImageDrawable(
			   mContext.getResources().getDrawable(R.drawable.legend_expand_indicator_down, null));
		} else {
			groupIndicator.setImageDrawable(
			   mContext.getResources().getDrawable(R.drawable.legend_expand_indicator_right, null));
		}

		final TextView titleText= (TextView)
			convertView.findViewById(R.id.legend_group_item_title);
		// The Integer key unboxes to setText(int), so it is read as a string resource id.
		titleText.setText(mGroupTitles.get(groupPosition));

		return convertView;
	}

	@Override
	public View getChildView (final int groupPosition,
	                          final int childPosition,
	                          final boolean isLastChild,
	                          View convertView,
	                          final ViewGroup parent) {

		// Inflate an item
		if (convertView == null) {
			final LayoutInflater
				inflater= (LayoutInflater)
					mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView= inflater.inflate(R.layout.legend_item_readonly, null);
		}

		final LegendItemObject item=
			mLegend.get(mGroupTitles.get(groupPosition)).get(childPosition);
		final TextView itemTitle=
			(TextView) convertView.findViewById(R.id.legend_item_title);
		final TextView itemImageText=
			(TextView) convertView.findViewById(R.id.legend_item_image_text);
		final ImageView itemImage=
			(ImageView) convertView.findViewById(R.id.legend_item_image);
		final LinearLayout itemImageBg=
			(LinearLayout) convertView.findViewById(R.id.legend_item_image_background);

		// Set the background, title and image (or text)
		itemTitle.setText(item.getNameId());
		itemImageBg.setBackgroundResource(item.getBackgroundColorId());
		// An image id of 0 means no image, and the drawable is cleared so a recycled row drops its
		// previous image.
		if ( item.getImageId() != 0 ) {
			itemImage.setImageDrawable(mContext.getResources().getDrawable(item.getImageId(), null));
		}
		else {
			itemImage.setImageDrawable(null);
		}

		// Set the visibility of the image container and text container
		// depending on what's available
		if ( item.getTextId() != 0 ) {
			itemImage.setVisibility(View.GONE);
			itemImageText.setVisibility(View.VISIBLE);
			itemImageText.setText(item.getTextId());
			itemImageText.setTextColor(mContext.getResources().getColor(item.getTextColorId()));
		} else {
			itemImage.setVisibility(View.VISIBLE);
			itemImageText.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable (final int groupPosition, final int childPosition) {
		return true;
	}

	/**
	 * Reports that not every item is enabled, while isChildSelectable still lets every child be
	 * selected.
	 */
	@Override
	public boolean areAllItemsEnabled () {
		return false;
	}
}
