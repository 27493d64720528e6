/*
 * Loads one level of a map selector tree for a role: either the top nodes of a map type or the
 * children of one node. The public get maps the MapType to a tree type and takes the loader from
 * LazyConfigDataLoaderFactory. It also records a tree key built from type, parent id and role,
 * which release uses to drop that entry from TREE_LOADERS. retrieveXMLFromServer builds the path
 * from the map type, a date and the parent id, and sends isManager as a query parameter. Each Node
 * element becomes a MapSelectorNodeItem.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.adapter.MapSelectorNodeItem;
import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.mapselector.MapType;
import com.pelviza.mobile.android.bean.xml.mapselector.Node;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.restlet.data.Method;

public class LazyMapSelectorNodesLoader extends LazyConfigDataLoader<MapSelectorNodeItem> {

   /**
    * Its name fills the {mapType} segment of the path.
    */
   private MapType mapType;
   /**
    * Node whose children are requested; an empty string selects the top-level nodes path instead.
    */
   private String parentId;
   /**
    * Only decides the isManager query value: "true" for Role.mgr.
    */
   private Role role;
   /**
    * Shared by all instances. It is set from the first get's type and parent id and reset to null
    * only in release.
    */
   private static String key;
   /**
    * The tree key this loader was obtained under, used to drop its own cached entry on release().
    */
   private String treeKey;

   LazyMapSelectorNodesLoader(Context context, MapType mapType, String parentId, Role role) {
      super(context);
      this.mapType = mapType;
      this.parentId = parentId;
      this.role = role;
   }

   /**
    * Only job and orgmap are handled; any other MapType leaves lazy null, so null is returned.
    */
   public static LazyMapSelectorNodesLoader get(Context context, MapType type, String nodeId, Role role) {
      LazyMapSelectorNodesLoader lazy = null;

      switch (type) {
         case job:
            lazy = get(context, LazyConfigDataLoaderFactory.TreeType.JOB_TRANSFERS, nodeId, role);
            break;

         case orgmap:
            lazy = get(context, LazyConfigDataLoaderFactory.TreeType.STAFFING_LOCATION, nodeId, role);
            break;
      }
      return lazy;
   }

   private static LazyMapSelectorNodesLoader get(Context context, LazyConfigDataLoaderFactory.TreeType type, String parentId, Role role) {
      // key is written only while it is null, so later calls keep the first type and parent id
      // until release clears it.
      if (key == null) {
         key = type + "." + parentId;
      }
      LazyMapSelectorNodesLoader loader = (LazyMapSelectorNodesLoader) LazyConfigDataLoaderFactory.get(context, type, parentId, role);
      // treeKey has the form type.parentId.role, e.g. JOB_TRANSFERS.42.mgr under default enum
      // names. release looks up TREE_LOADERS with that exact string.
      if (loader != null) {
         loader.treeKey = type + "." + parentId + "." + role;
      }
      return loader;
   }

   @Override
   protected List<MapSelectorNodeItem> newListForData() {
      return new ArrayList<MapSelectorNodeItem>();
   }

   @Override
   protected RootElement getXMLHandler(final List<MapSelectorNodeItem> dataList) {
      RootElement root = new RootElement("Nodes");
      // Each completed Node is copied field by field into a new item and appended in document
      // order.
      Node.pullXml(root.getChild("Node"), new XmlBean.StartEndListener<Node>() {
         @Override
         public void end(Node bean) {
            MapSelectorNodeItem item = new MapSelectorNodeItem();
            item.nodeType = bean.nodeType;
            item.nodeId = bean.nodeId;
            item.name = bean.name;
            item.parentId = bean.parentId;
            item.path = bean.path;
            dataList.add(item);
         }
      });
      return root;
   }

   @Override
   protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers) {
      return RestRequestFactory2.executeXml(
            context, Method.GET, getMapSelectorNodeUri(),
            null, null, getUriQueryParams(), handlers, null);
   }

   String getMapSelectorNodeUri() {
      String uri;
      String currentDate;

      // Demo mode uses a constant date; otherwise today's local date is formatted with
      // Formatting.toISO8601String on each call.
      if(KronosMobilePreferences.isInDemoMode(context)) {
         currentDate = "2016-07-26";
      } else {
         currentDate = Formatting.toISO8601String(new LocalDate());
      }

      // An empty parentId selects the nodes path for the map type itself; any other value asks for
      // that node's children, e.g. type job and parent 42 give .../nodes/job/<date>/42/children.
      // {apiversion} and {_queryParams_} are left unreplaced here.
      if (parentId != null && parentId.length() == 0) {
         uri = "/bridge/mobile/mapselector/rest/{apiversion}/nodes/{mapType}/{date}?{_queryParams_}".replace("{mapType}", this.mapType.name())
               .replace("{date}", currentDate);
      } else {
         uri = "/bridge/mobile/mapselector/rest/{apiversion}/nodes/{mapType}/{date}/{nodeId}/children?{_queryParams_}".replace("{mapType}", this.mapType.name())
               .replace("{date}", currentDate).replace("{nodeId}", this.parentId);
      }

      return uri;
   }

   /**
    * Returns a map holding only isManager, as the string "true" for Role.mgr and "false" for every
    * other role.
    */
   Map<String, Object> getUriQueryParams() {
      String isManager = "false";

      if (this.role == Role.mgr) {
         isManager = "true";
      }

      // uri > query parameters
      Map<String, Object> queryParams = new HashMap<String, Object>();
      queryParams.put("isManager", isManager);

      return queryParams;
   }

   @Override
   public void release() {
      // The base release runs first. After that, the entry under this loader's tree key is dropped from
      // TREE_LOADERS and key is cleared, so the next get() sets it again. Any exception from the
      // removal is swallowed.
      super.release();
      try {
         if(LazyConfigDataLoaderFactory.TREE_LOADERS.containsKey(treeKey)) {
            LazyConfigDataLoaderFactory.TREE_LOADERS.remove(treeKey);
            key = null;
         }
      } catch (Exception e) {
      }
   }
}
