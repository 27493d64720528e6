/*
 * Loads the labor level definitions for a role, without their entries. The instance comes from
 * LazyConfigDataLoaderFactory under PUNCH_LABOR_LEVEL. getXMLHandler maps each
 * laborleveldefinition element to a LaborLevelItem through IdName fields and gives it a local id
 * equal to its position. retrieveXMLFromServer issues the GET with includeEntries set to false.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.LaborLevelItem;
import com.pelviza.mobile.android.bean.xml.IdName;
import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Method;

public class LazyLaborLevelLoader extends LazyConfigDataLoader<LaborLevelItem> {

   private Role role;

   LazyLaborLevelLoader(Context context, Role role) {
      super(context);
      this.role = role;
   }

   public static LazyLaborLevelLoader get(Context context, Role role) {
      // The cast through the raw LazyConfigDataLoader type lets the factory's result be cast to
      // this class.
      return (LazyLaborLevelLoader) (LazyConfigDataLoader) LazyConfigDataLoaderFactory.get(context, LazyConfigDataLoaderFactory.Type.PUNCH_LABOR_LEVEL, role);
   }

   @Override
   protected List<LaborLevelItem> newListForData() {
      return new ArrayList<LaborLevelItem>();
   }

   @Override
   protected RootElement getXMLHandler(final List<LaborLevelItem> dataList) {
      final RootElement laborleveldefinitions = new RootElement("laborleveldefinitions");

      Element laborleveldefinition = laborleveldefinitions.getChild("laborleveldefinition");

      // Local ids follow insertion order: the first definition gets "0", the third "2", so each id
      // equals the item's index in dataList.
      com.pelviza.mobile.android.bean.xml.Context beanContext = LaborLevelItem.createContext(LaborLevelItem.class, laborleveldefinition, new XmlBean.StartEndListener<LaborLevelItem>() {
         @Override
         public void end(LaborLevelItem bean) {
            bean.id_local = "" + dataList.size(); // set the local id of the item.
            dataList.add(bean);
         }
      });
      // Registers the IdName fields on the same laborleveldefinition element, so they are set on
      // the bean before its end listener runs.
      IdName.pullXML(beanContext, laborleveldefinition);
      return laborleveldefinitions;
   }

   @Override
   protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers) {
      // includeEntries is always false here, so only the definitions come back; the entries for
      // one definition are fetched by LazyLaborLevelEntryLoader.
      String uri = "/bridge/labor/rest/{apiversion}/{role}/definitions?includeEntries={entries_required}"
                  .replace("{role}", role.name())
                  .replace("{entries_required}", "false");

      return RestRequestFactory2.executeXml(context, Method.GET, uri, null, null, null, handlers, null);
   }
}
