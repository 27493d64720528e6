package com.pelviza.mobile.android.common.widget.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.pelviza.mobile.android.InjectingFragment;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.widget.ViewUtils;

/**
 * <p>
 * Provides two views of values in a list.  One view is a results view that displays all search results.
 * The second view is an autocomplete text view that allows to search for text.
 * </p>
 */
public class SearchFragment extends InjectingFragment implements SearchListAdapter.SearchAdapterListener  {

   /**
    * The data provider for the data to be displayed. 
    * This will come from the hosting activity, which must implement this fragment's interfaces.
    */
   private SearchDataProvider dataProvider;
   /**
    * The listener to notify of item selection changes.
    * This will come from the hosting activity, which must implement this fragment's interfaces.
    */
   private SearchItemListener itemListener;
   
   /**
    * Both adapters show the same provider data. Suggestions feed the search box and results feed
    * the list, and the click handlers keep their selections in step.
    */
   private SearchListAdapter suggestionAdapter;
   private SearchListAdapter resultAdapter;
   private AutoCompleteTextView searchView;
   private ListView listView;
   
   /**
    * Asks the provider again on every call.
    */
   private String[] getData() {
      
      return dataProvider.getData();
   }
   
   private void onResultItemClicked(int position) {
      String selectedItem = resultAdapter.getItem(position);
      resultAdapter.setSelectedItem(selectedItem);
      resultAdapter.notifyDataSetChanged();

      suggestionAdapter.setSelectedItem(selectedItem);

      itemListener.onItemSelected(selectedItem);
      
      ViewUtils.hideKeyboard(listView);
   }
   
   private void onSuggestionClicked(int position) {
      String selectedItem = suggestionAdapter.getItem(position);
      suggestionAdapter.setSelectedItem(selectedItem);
      // Through SearchListAdapter this also calls onAdapterChanged, which scrolls the result list.
      suggestionAdapter.notifyDataSetChanged();

      resultAdapter.setSelectedItem(selectedItem);
      
      itemListener.onItemSelected(selectedItem);
      ViewUtils.hideKeyboard(searchView);
   }
   
   @Override
   public void onAdapterChanged(SearchListAdapter adapter) {
      
      if (adapter == suggestionAdapter) {
         // After filtering, getCount is the number of suggestions that match.
         final int maxSuggestions = suggestionAdapter.getCount();
         //move listview to match suggestions.
         if (maxSuggestions > 0) {
            String firstSuggestion = suggestionAdapter.getItem(0);
            System.out.println(""+suggestionAdapter.getCount()+") "+firstSuggestion);
            // Puts the first match that many rows below the top, clamped at 0. Example: match at
            // position 12 with 5 suggestions selects row 7. A match not in the results gives -1,
            // so row 0.
            int index = Math.max(resultAdapter.getPosition(firstSuggestion) - maxSuggestions, 0);
            listView.setSelection(index);
         }
      }
   }
   
   /**
    * Index in the provider's data, or -1 when nothing is selected.
    */
   public int getSelectedIndex() {
      return suggestionAdapter.getSelectedPosition();
   }
   
   public String getSelectedItem() {
      return suggestionAdapter.getSelectedItem();
   }
   
   /**
    * Needs onAttach and onViewCreated to have run, since it uses the provider and both views. Each
    * getData call may return a different array.
    */
   public void setupLists(String selectedItem) {
     

      String[] contributors = dataProvider.getData();
      suggestionAdapter = new SearchListAdapter(getActivity(), contributors, getData(), this);
      if (selectedItem != null) {
         suggestionAdapter.setSelectedItem(selectedItem);
      }
      int highlight = getActivity().getResources().getColor(R.color.search_list_bg);
      suggestionAdapter.setHighlightColor(highlight);
      // The box stays disabled from onViewCreated until the data is bound here.
      ViewUtils.enableEditText(searchView);
      searchView.setAdapter(suggestionAdapter);
      // Need to tell the autocompleteTextview to work after 1st character typed.
      searchView.setThreshold(1);
      searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onSuggestionClicked(position);
         }
      });

      resultAdapter = new SearchListAdapter(getActivity(), contributors, getData(), this);
      if (selectedItem != null) {
         resultAdapter.setSelectedItem(selectedItem);
      }
      listView.setAdapter(resultAdapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onResultItemClicked(position);
         }
      });
      // Scrolls the list to the first entry equal to the preselected item. If there is no match,
      // the list is not scrolled.
      if (selectedItem != null) {
         String[] names = getData();
         for (int i = 0; i < names.length; i++) {
            if (selectedItem.equals(names[i])) {
               listView.setSelection(i);
               break;
            }
         }
      }

      // search box does not popup keyboard
      ViewUtils.hideKeyboard(getView());
   }
   
   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      try {
         // The host activity must implement both interfaces. Otherwise attaching fails with a
         // ClassCastException that names the activity.
         dataProvider = (SearchDataProvider) activity;
         itemListener = (SearchItemListener) activity;
      } catch (ClassCastException e) {
         String message = activity.toString() + " must implement all " + 
               getClass().getSimpleName() + " interfaces";
         throw new ClassCastException(message);
      }
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

      return inflater.inflate(R.layout.common_searchlist_fragment, container, false);
   }

   @Override
   public void onResume() {
      
      super.onResume();
      // Keeps the keyboard closed each time the fragment resumes.
      getActivity().getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
   }
    
   /**
    * Sets up the DOM views for the page.
    * Any inflated view objects can be setup from here.
    * @param view
    * @param savedInstanceState
    */
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
     
      super.onViewCreated(view, savedInstanceState);

      searchView = (AutoCompleteTextView) view.findViewById(R.id.actv);
      listView = (ListView) view.findViewById(R.id.searchlist_listView);

      // Disabled until setupLists has data to offer.
      ViewUtils.disableEditText(searchView);
   }

   public static interface SearchItemListener {
      public void onItemSelected(String value);
   }
   
   public static interface SearchDataProvider {
      public String[] getData();
   }
}
