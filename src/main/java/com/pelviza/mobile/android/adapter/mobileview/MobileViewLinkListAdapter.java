/*
 * Lists the titles of a link list's items, one text row per entry, recycling inflated rows through
 * a holder stored on the view tag.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.MobileViewLinkList;
import com.pelviza.mobile.android.bean.mobileview.MobileViewLinkListItem;

public class MobileViewLinkListAdapter extends BaseAdapter {

  private final Context context;
  /**
   * Read on every call, so the count and rows follow the current contents of linkList; both this
   * object and linkList must be non-null.
   */
  private MobileViewLinkList mobileViewLinkList =null;

  public MobileViewLinkListAdapter(Context context, MobileViewLinkList mobileViewLinkList) {
    this.context = context;
    this.mobileViewLinkList=mobileViewLinkList;
  }

  @Override
  public int getCount() {
    return mobileViewLinkList.linkList.size();
  }

  @Override
  public MobileViewLinkListItem getItem(int position) {
    return (mobileViewLinkList.linkList.get(position));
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
      // Inflated with no parent, using a layout inflater obtained from the stored context.
      view = LayoutInflater.from(context).inflate(R.layout.mobile_view_linklist_item, null);
      holder.mvLinklistText = (TextView) view.findViewById(R.id.mobileview_linklist_text);
      view.setTag(holder);
    } else {
      holder = (FieldsHolder) view.getTag();
    }

    MobileViewLinkListItem data = mobileViewLinkList.linkList.get(position);
    // Only the title is bound; no other item field is shown.
    holder.mvLinklistText.setText(data.getTitle());

    return view;
  }

  private static class FieldsHolder {
    private TextView mvLinklistText;
  }

}
