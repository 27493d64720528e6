/*
 * Backs a list with an array of display strings and marks at most one selected item with a
 * checkmark. The constructor indexes both arrays into position maps. getView renders each row with
 * an optional background colour. notifyDataSetChanged tells the listener after every data change.
 * The selection is only a stored string, so callers must call notifyDataSetChanged themselves to
 * redraw checkmarks.
 */
package com.pelviza.mobile.android.common.widget.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

import java.util.HashMap;
import java.util.Map;

public class SearchListAdapter extends ArrayAdapter<String>  {

   public static interface SearchAdapterListener {
      public void onAdapterChanged(SearchListAdapter adapter);
   }
   
   private SearchAdapterListener listener;
   private String selectedItem = null;
   private int highlightColor = -1;
   
   /**
    * Built from the display items with put, so a duplicate keeps its last index; for example,
    * ["a","b","a"] maps "a" to 2.
    */
   private Map<String, Integer> resultPositions;
   private Map<String, Integer> suggestionPositions;
   
   public SearchListAdapter(Context context, String[] suggestions, String[] displayItems, 
         SearchAdapterListener listener) {
      // Only displayItems become the adapter's rows; the suggestions array is used only to build
      // suggestionPositions.
      super(context, R.layout.common_searchlist_row, displayItems);
      
      this.listener = listener;
      
      resultPositions = new HashMap<String, Integer>();
      for (int i = 0; i < displayItems.length; i++) {
         resultPositions.put(displayItems[i], i);
      }
      
      suggestionPositions = new HashMap<String, Integer>();
      for (int i = 0; i < suggestions.length; i++) {
         suggestionPositions.put(suggestions[i], i);
      }
   }
   
   public int getSelectedPosition() {
      // The position comes from the display items array. A selected item that is not a displayed
      // item unboxes null and throws.
      return (selectedItem != null) ? resultPositions.get(selectedItem) : -1;
   }
   
   public String getSelectedItem() {
      return selectedItem;
   }
   
   public void setHighlightColor(int color) {
      this.highlightColor = color;
   }
   
   public void setSelectedItem(String item) {
      this.selectedItem = item;
   }
   
   @Override
   public View getView(int position, View view, ViewGroup parent) {
      
      ViewHolder holder;
      
      // A new row is inflated once and its ViewHolder is stored in the tag, so recycled rows reuse
      // the looked-up label and checkmark views.
      if (view == null) {
         holder = new SearchListAdapter.ViewHolder();
         view = LayoutInflater.from(getContext()).inflate(R.layout.common_searchlist_row, null);
         view.setTag(holder);
         holder.label = (TextView) view.findViewById(R.id.label);
         holder.checkmark = (ImageView) view.findViewById(R.id.checkmark);
      } else {
         holder = (ViewHolder) view.getTag();
      }
      
      String item = getItem(position);
      holder.label.setText(item);
      // INVISIBLE rather than GONE keeps the checkmark's space in the row while it is hidden.
      int visibility = (item.equals(selectedItem)) ? View.VISIBLE : View.INVISIBLE;
      holder.checkmark.setVisibility(visibility);
      
      // With no colour set, the background is left untouched.
      if (this.highlightColor != -1) {
         view.setBackgroundColor(highlightColor);
      }
      
      return view;
   }
   
   @Override
   public void notifyDataSetChanged() {
      
      // The base update runs first, so the listener sees the adapter's updated state.
      super.notifyDataSetChanged();
      
      //this allows the host component to take actions based on the new dataset
      listener.onAdapterChanged(this);
   }
   
   /**
    * A view holder object.
    * 
    */
   class ViewHolder {
      TextView label;
      ImageView checkmark;
   }
}
