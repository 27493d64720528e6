/*
 * Hierarchy browser for picking an organization or job node: a HierarchyAdapter drives a list, a
 * search box and a row of path buttons, and each step down or back replaces the adapter with a new
 * one for that level. The TransferRecord from the intent holds the current path, which is rebuilt
 * from the adapter after each refresh; when a node is picked, collectResult appends it to that
 * path, stores its id and puts the record into the result data. Subclasses supply the title, the
 * root role, extra nodes and whether all-node entries are shown.
 */
package com.pelviza.mobile.android;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelviza.mobile.android.adapter.HierarchyAdapter;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.adapter.IconSelectableItem;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter.SelectionListener;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.xml.mapselector.MapSelector;
import com.pelviza.mobile.android.bean.xml.mapselector.NodeSelectorKind;
import com.pelviza.mobile.android.common.unsaveddata.UnsavedDataActivity;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.widget.AutoCompleteTextView;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class OrgNodeSelectorActivity extends UnsavedDataActivity
{
   public static final String RESPONSE_EXTRA = OrgNodeSelectorActivity.class.getName() + ".response";
   protected TransferRecord orgJobData;
   protected HierarchyAdapter adapter;
   /**
    * Node to select once the next list arrives; loadNodesForType sets it from the saved path, and
    * it is cleared by refreshAdapter after one use or by loadNodesForType when the adapter already
    * has a selection.
    */
   private IconSelectableItem selectedNode;
   private HorizontalScrollView pathScrollView;
   private RelativeLayout pathHeaderLayout;
   private ListView jobListView;
   private AutoCompleteTextView searchBox;
   
   /**
    * Matches by equality against the current level's items; a node not in the list (index -1)
    * leaves the selection unchanged.
    */
   private void selectNodeInAdapter( IconSelectableItem selectedItem )
   {
      List<SpinnerItem> items = adapter.getItems(false);
      int index = items.indexOf( selectedItem );
      if( index != -1 )
      {
         SpinnerItem itemToSelect = items.get( index );
         adapter.setSelection(itemToSelect, true);
      }
   }
   
   protected class ItemClickListener implements AdapterView.OnItemClickListener
   {
      
      @Override
      public void onItemClick( AdapterView<?> parent, View view, int position, long id )
      {
         handleItemClick(position);
      }
      
      protected void handleItemClick(int position)
      {
         onPathItemSelected(position);
      }
   }
   
   /**
    * Unlike ItemClickListener this never descends: a click only toggles that row's selection and
    * finishes once any item is selected.
    */
   protected class NodeItemClickListener extends ItemClickListener
   {

      @Override
      protected void handleItemClick(int position)
      {
         adapter.toggleSelectionAt(position);
         if(adapter.hasSelectedItem())
            finishWithResult(true);
      }
   }
   
   /**
    * Serves both the list and the search box; it is not final, so a subclass can replace it before
    * loadNodesForType wires it up.
    */
   AdapterView.OnItemClickListener itemClickListener = new ItemClickListener();
   
   /**
    * Links adapter loading to the screen: search is disabled while loading and stays disabled on
    * failure, and a successful refresh reruns refreshAdapter with the new items.
    */
   SelectionListener adapterListener = new SelectionListener() {
      
      @Override
      public void onLoadStarted()
      {
         searchBox.setEnabled(false);
         setBusy();
      }

      @Override
      public void onLoadFailed()
      {
         setIdle();
         searchBox.setEnabled(false);
         setEmptyListView(jobListView, 0, R.string.empty_list_view_text);
      }

      @Override
      public void onDataRefreshed()
      {
         setIdle();
         refreshAdapter(adapter.getItems(false));
      }
   };
   
   @Override
   public void onNewIntent( Intent intent )
   {
      super.onNewIntent( intent );
      jobListView.startLayoutAnimation();
   }
   
   private void bindViews()
   {
      pathHeaderLayout = (RelativeLayout) findViewById( R.id.job_transfer_header_layout );
      pathScrollView = (HorizontalScrollView) findViewById( R.id.job_transfer_path_pane );
      jobListView = (ListView) findViewById( R.id.job_transfer_list );
      searchBox = (AutoCompleteTextView) findViewById( R.id.searchBox );
   }
   
   private List<MapSelector> syncOrgJobPath()
   {
      List<IconSelectableItem> items = adapter.getPath();
      List<MapSelector> jobMap = new ArrayList<MapSelector>();
      jobMap.addAll(items);
      getOrgJobData().orgJobPath = jobMap;
      return jobMap;
   }
   
   protected HierarchyAdapter createDefaultAdapter( AdapterView<? extends Adapter> listView, NodeSelectorKind firstNodeType, boolean showBothNodes, List<IconSelectableItem> extraNodes, UserRole startingNode )
   {
      // The default adapter has an empty path and level -1, unlike the saved-path case in
      // loadNodesForType.
      return createAdapterWithList( listView, firstNodeType, new ArrayList<IconSelectableItem>(), -1, showBothNodes, extraNodes, startingNode );
   }
   
   protected HierarchyAdapter getAdapter()
   {
      return adapter;
   }
   
   @Override
   public void onCreate( Bundle savedInstanceState )
   {
      super.onCreate(savedInstanceState, RESPONSE_EXTRA);

      setContentView( R.layout.punch_job_transfer );
      setTitle( getTitleResId() );
      
      // Views must be bound before handleIntent, since loading the root nodes uses the list and
      // the search box.
      bindViews();
      handleIntent();
   }

   @Override
   protected void onDestroy()
   {
      // The adapter is invalidated only when the activity is really finishing, not when it is
      // destroyed to be recreated; it is still null if loading never ran.
      if (isFinishing() && adapter != null)
      {
         adapter.invalidate();
      }

      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected( MenuItem item )
   {
      switch( item.getItemId() )
      {
         case R.id.app_menu_clear_selection:
            adapter.setSelected(false);
            return true;
      }
      
      return super.onOptionsItemSelected( item );
   }

   @Override
   public void handleStartActivityOnDefaultRESTResponseFailed(RESTResponse response, Intent intent) 
   {
      // A failed default REST start only clears the busy state; no error is shown here.
      setIdle();
   }

   protected List<MapSelector> getOrgJobPath() 
   {
      return orgJobData.orgJobPath;
   }

   protected TransferRecord getOrgJobData()
   {
      return orgJobData;
   }

   public void renderPathPane( List<IconSelectableItem> segments ) 
   {
      LinearLayout container = (LinearLayout) findViewById( R.id.path_pane_parent );
      
      // show one button per path level, or the header when there is no path
      if( segments.size() > 0 )
      {
         pathHeaderLayout.setVisibility( View.INVISIBLE );
         pathScrollView.setVisibility( View.VISIBLE );
         container.removeAllViews();
         final View.OnClickListener buttonOnClickListener = new View.OnClickListener()
         {

            @Override
            public void onClick(View view)
            {
               // Button ids are 1000 plus the segment index, so the third button (id 1002) gives
               // position 2 and navigates to level 1.
               int position = view.getId() - 1000;
               navigateToPathLevel(position - 1);
            }
         };
         
         for (int i = 0; i < segments.size(); i++) 
         {
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(4, 3, 4, 3);
            
            final Button button = new Button( OrgNodeSelectorActivity.this );
            button.setText(segments.get(i).name);
            button.setId(1000 + i);
            button.setOnClickListener(buttonOnClickListener);
            button.setBackgroundResource(R.drawable.android_list_item_fieldset_bg);
            button.getBackground().setLevel(8);
            button.setEllipsize(TextUtils.TruncateAt.START);
            button.setSingleLine(true);
            container.addView(button, buttonParams);
            // Scrolling is posted so it runs after layout, when the last button has a position;
            // its rectangle is converted to scroll-view coordinates so the pane scrolls to show
            // the deepest segment.
            if( (i == segments.size() -1) && (!button.isFocused()) )
            {
               container.post( new Runnable()
               {
                  @Override
                  public void run()
                  {
                     Rect locationRect = new Rect();
                     button.getDrawingRect(locationRect);
                     pathScrollView.offsetDescendantRectToMyCoords(button, locationRect);
                     pathScrollView.scrollTo(locationRect.left, locationRect.top);
                  }
               });
            }
         }
      }
      else
      {
         pathHeaderLayout.setVisibility( View.VISIBLE );
         pathScrollView.setVisibility( View.GONE );
      }
   }
   
   protected void navigateToPathLevel(int level) 
   {
      // goToLevel returns a new adapter for that level, so the listener has to be attached again
      // after the refresh.
      adapter = adapter.goToLevel(jobListView, level);
      
      refreshAdapter(adapter.getItems(false));
      adapter.setListener(adapterListener);
   }
   
   protected void showEmptyList()
   {
      setEmptyListView(jobListView, 0, R.string.empty_list_view_text);
   }

   protected void onPathItemSelected( int position ) 
   {
      HierarchyAdapter nextAdapter = adapter.selectItem(jobListView, position);
      // If selectItem returns the current adapter, the row is a choice at this level: it is
      // toggled and the screen finishes once something is selected. Any other adapter is the next
      // level and replaces the current one.
      if (nextAdapter == adapter)
      {
         adapter.toggleSelectionAt(position);
         if(adapter.hasSelectedItem())
            finishWithResult(true);
      }
      else
      {
         adapter = nextAdapter;
         refreshAdapter(adapter.getItems(false));
         adapter.setListener(adapterListener);
      }
      
      // The keyboard is hidden in both cases, since the same listener also handles taps from the
      // search box.
      ViewUtils.hideKeyboard(jobListView);
   }
   
   protected void refreshAdapter(List<SpinnerItem> children)
   {
      // A null list is ignored; a non-null one, even an empty one, rebinds and clears the search
      // box and redraws the path pane.
      if(children != null)
      {
         searchBox.setAdapter(adapter);
         searchBox.setText(null);
         searchBox.setEnabled(true);
         
         // A pending node from the saved path is selected once and then dropped; otherwise the
         // adapter's path is copied into the record so it matches the level shown.
         if(selectedNode != null)
         {
            selectNodeInAdapter(selectedNode);
            selectedNode = null;
         }
         else
         {
            syncOrgJobPath();
         }
   
         renderPathPane(adapter.getPath());
         if(children.size() == 0)
            showEmptyList();
      }
   }
   
   protected void onPathReset()
   {
   }
   
   protected boolean isRootSelectable()
   {
      return true;
   }
   
   protected void loadRootNodes()
   {
      loadNodesForType(NodeSelectorKind.job);
   }
   
   protected void loadNodesForType(NodeSelectorKind type)
   {
      boolean isRootSelectable = isRootSelectable();
      
      List<MapSelector> path = getOrgJobPath();
      if(path != null && path.size() > 0)
      {
         List<IconSelectableItem> shortendPath = new ArrayList<IconSelectableItem>(path.size());
         IconSelectableItem lastNode = null;
         // Each saved MapSelector is copied into an IconSelectableItem and all but the last go
         // into the path, e.g. a saved path of three nodes puts the first two in shortendPath and
         // keeps the third as lastNode.
         for(int i = 0; i < path.size(); i++)
         {
            MapSelector map = path.get(i);
            lastNode = new IconSelectableItem();
            lastNode.name = map.name;
            lastNode.nodeType = map.nodeType;
            lastNode.nodeId = map.nodeId;
            lastNode.name = map.name;
            lastNode.path = map.path;
            lastNode.parentId = map.parentId;
            if(shortendPath.size() < path.size() - 1)
               shortendPath.add(lastNode);
         }
         
         //check if the possible last node is selectable
         if(isRootSelectable && (lastNode.isAll() || !showsAllNodes()))
         {
            //if so, set it as the selected node in path choose
            selectedNode = lastNode;
         }
         else
         {
            //if not, add it directly to the path.
            shortendPath.add(lastNode);
         }
         
         // The last node becomes the pending selection when root selection is allowed and either
         // lastNode.isAll() is true or all-node entries are hidden; otherwise it is appended. The
         // level is the last path index, e.g. a three-node path whose last node is appended gives
         // level 2, while one whose last node is kept for selection gives level 1.
         adapter = createAdapterWithList( jobListView, type, shortendPath, shortendPath.size() - 1, showsAllNodes(), getExtraNodes(), getRootNode() );
      }
      else
      {
         adapter = createDefaultAdapter( jobListView, type, showsAllNodes(), getExtraNodes(), getRootNode() );
      }
      
      // An adapter that already has a selection wins over the pending node, so refreshAdapter
      // syncs the path instead of reselecting.
      if(adapter.getSelectedItem() != null)
         selectedNode = null;

      refreshAdapter(adapter.getItems(false));
      // The listener is attached after the first refresh, and the same adapter then feeds the
      // search suggestions and both click sources.
      adapter.setListener(adapterListener);
      
      searchBox.setOnItemClickListener(itemClickListener);
      searchBox.setAdapter(adapter);
      jobListView.setOnItemClickListener(itemClickListener);
   }
   
   protected HierarchyAdapter createAdapterWithList( AdapterView<? extends Adapter> listView, NodeSelectorKind chooseType, List<IconSelectableItem> treePath, int level, boolean showAll,
         List<IconSelectableItem> extraNodes, UserRole startingNode )
   {
      return new HierarchyAdapter( listView, chooseType, treePath, level, showAll, extraNodes, startingNode );
   }
   
   @Override
   protected boolean collectResult( Intent data )
   {
      // Requires a selected item; the list returned by syncOrgJobPath is the record's own
      // orgJobPath, so adding the selected node extends the stored path directly.
      List<MapSelector> selectPath = syncOrgJobPath();
      MapSelector selectedNode = (IconSelectableItem) adapter.getSelectedItem();
      selectPath.add( selectedNode );
      onPathReset();
      orgJobData.orgJobId = selectedNode.nodeId;
      data.putExtra( EmployeePunchAddNewTransferActivity.responseKey, this.orgJobData );
      return true;
   }
   
   @Override
   protected void handleIntent(Timestamped ignore)
   {
      Intent intent = getIntent();
      // The record is looked up under the TransferRecord class name and is the source of any saved
      // path that loadRootNodes restores.
      orgJobData = intent.getParcelableExtra( TransferRecord.class.getName() );
      if( orgJobData == null )
      {
         orgJobData = new TransferRecord();
         // keep the new record in the intent
         intent.putExtra( TransferRecord.class.getName(), orgJobData );
      }
      
      loadRootNodes();
      
      checkBusy();
   }
   
   @Override
   protected boolean shouldShowCheckmark()
   {
      return false;
   }
   
   protected abstract int getTitleResId();
   
   protected abstract boolean showsAllNodes();
   
   protected abstract List<IconSelectableItem> getExtraNodes();
   
   protected abstract UserRole getRootNode();
   
   public ListView getListView()
   {
      return this.jobListView;
   }
}
