/*
 * Loads the entries of one labor level definition for a role. get takes the instance from
 * LazyConfigDataLoaderFactory under PUNCH_LABOR_LEVEL_ENTRY and then sets definitionId.
 * retrieveXMLFromServer puts that definitionId into the GET path, so get has to run before a
 * request for that definition. Each parsed laborlevelentry becomes a LaborLevelEntryItem holding
 * its id value, name and description.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.LaborLevelEntryItem;
import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevelEntry;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Method;

public class LazyLaborLevelEntryLoader extends LazyConfigDataLoader<LaborLevelEntryItem> {

   /**
    * Definition whose entries are requested. It is assigned only in get, so it stays null on an
    * instance made with the constructor alone.
    */
   private String definitionId;
   private Role role;

   public LazyLaborLevelEntryLoader(Context context, Role role) {
      super(context);
      this.role = role;
   }

   public static LazyLaborLevelEntryLoader get(Context context,Role role,String definitionId) {
      // Whatever instance the factory returns has its definitionId overwritten here, so that
      // instance's next request targets this definition.
      LazyLaborLevelEntryLoader thiz = (LazyLaborLevelEntryLoader) LazyConfigDataLoaderFactory.get(context, LazyConfigDataLoaderFactory.Type.PUNCH_LABOR_LEVEL_ENTRY, role);
      thiz.definitionId = definitionId;
      return thiz;
   }

   @Override
   protected List<LaborLevelEntryItem> newListForData() {
      return new ArrayList<LaborLevelEntryItem>();
   }

   @Override
   protected RootElement getXMLHandler(final List<LaborLevelEntryItem> datas) {
      final RootElement laborlevelentries = new RootElement("laborlevelentries");
      Element entry = laborlevelentries.getChild("laborlevelentry");
      LaborLevelEntry.pullXML(entry, new XmlBean.StartEndListener<LaborLevelEntry>() {
         @Override
         public void end(LaborLevelEntry bean) {
            // Only id.value, name and description are copied from the parsed bean into the adapter
            // item, in document order.
            datas.add(new LaborLevelEntryItem(bean.id.value, bean.name, bean.description));
         }
      });
      return laborlevelentries;
   }

   @Override
   protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers) {
      // Both placeholders are filled; e.g. role mgr and definition id 12 give
      // .../mgr/definitions/12/entries.
      String uri = "/bridge/labor/rest/{apiversion}/{role}/definitions/{definition-id}/entries"
            .replace("{role}", role.name())
            .replace("{definition-id}", definitionId);

      return RestRequestFactory2.executeXml(context, Method.GET, uri, null, null, null, handlers, null);
   }
}
