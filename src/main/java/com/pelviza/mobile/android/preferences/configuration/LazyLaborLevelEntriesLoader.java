/*
 * Loads labor level entries for one role as a list of LaborLevelItem. The three overrides give the
 * LazyConfigDataLoader base a fresh list, a SAX tree that fills that list, and the GET request for
 * the labor REST path. In that tree, each laborlevelentry element becomes a LaborLevelItem whose
 * id and name fields are bound through IdName. Each finished item gets a local id equal to its
 * position. get builds a new instance directly rather than asking LazyConfigDataLoaderFactory.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.LaborLevelItem;
import com.pelviza.mobile.android.bean.xml.IdName;
import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevelEntry;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Method;

public class LazyLaborLevelEntriesLoader extends LazyConfigDataLoader<LaborLevelItem> {

   /**
    * Role whose name fills the {role} segment of the request path; set once in the constructor.
    */
   private Role role;

   LazyLaborLevelEntriesLoader(Context context, Role role) {
      super(context);
      this.role = role;
   }

   /**
    * Returns a loader of this class for the given role.
    */
   public static LazyLaborLevelEntriesLoader get(Context context, Role role) {
      // Each call returns its own new loader instead of one obtained from
      // LazyConfigDataLoaderFactory as the sibling loaders do.
      return new LazyLaborLevelEntriesLoader(context, role);
   }

   @Override
   protected List<LaborLevelItem> newListForData() {
      return new ArrayList<LaborLevelItem>();
   }

   @Override
   protected RootElement getXMLHandler(final List<LaborLevelItem> dataList) {
      final RootElement laborlevelentries = new RootElement("laborlevelentries");
      Element entry = laborlevelentries.getChild("laborlevelentry");

      // The end listener runs once per completed laborlevelentry. The local id is the list size
      // before the add, so the first item gets "0" and the second "1", matching its index in the
      // list.
      com.pelviza.mobile.android.bean.xml.Context entrycontext = LaborLevelItem.createContext(LaborLevelItem.class, entry, new XmlBean.StartEndListener<LaborLevelItem>() {
         @Override
         public void end(LaborLevelItem bean) {
            bean.id_local = "" + dataList.size(); // set the local id of the item.
            dataList.add(bean);
         }
      });
      LaborLevelEntry.pullXML(entry, new XmlBean.StartEndListener<LaborLevelEntry>() {
         @Override
         public void end(LaborLevelEntry bean) {
         }
      });
      // Binds the IdName child fields into the bean made by the context above. It is registered on
      // the same entry element, so those children are read before the entry's end listener adds
      // the bean.
      IdName.pullXML(entrycontext, entry);
      return laborlevelentries;
   }

   @Override
   protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers) {
      // role.name() replaces {role}, e.g. mgr for Role.mgr; {apiversion} is left in the path as
      // written.
      String uri = "/bridge/labor/rest/{apiversion}/{role}/definitions/{definition-id}/entries"
                  .replace("{role}", role.name())
                  .replace("{nodeId}", "false");

      return RestRequestFactory2.executeXml(context, Method.GET, uri, null, null, null, handlers, null);
   }
}
