/*
 * Lists the display names of summary items, one text row per item, recycling rows through a holder
 * stored on the view tag.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.MobileViewItem;

import java.util.List;

public class MobileViewSummaryAdapter extends BaseAdapter {

  private final Context context;
  /**
   * Kept as passed, not copied; getCount and getView index it directly, so it must be non-null.
   */
  private List<MobileViewItem> mvItemList =null;

  public MobileViewSummaryAdapter(Context context, List<MobileViewItem> mvItemList) {
    this.context = context;
    this.mvItemList=mvItemList;
  }

  @Override
  public int getCount() {
    return mvItemList.size();
  }

  @Override
  public Object getItem(int position) {
    // The return type is Object, so callers cast the result to MobileViewItem.
    return (mvItemList.get(position));
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    FieldsHolder holder;
    View view = convertView;

    if (view == null) {
      holder = new FieldsHolder();
      view = LayoutInflater.from(context).inflate(R.layout.mobile_view_summary_item, null);
      holder.viewDisplayName = (TextView) view.findViewById(R.id.mobileview_displayname);
      view.setTag(holder);
    } else {
      holder = (FieldsHolder) view.getTag();
    }

    MobileViewItem data = mvItemList.get(position);
    // Set on every bind, replacing the text a recycled row had.
    holder.viewDisplayName.setText(data.displayName);

    return view;
  }

  private static class FieldsHolder {
    TextView viewDisplayName;
  }
}
