/*
 * Caches the work rules available to one user role. The role given at construction is written into
 * the request path. The workRules/workRule XML is parsed through chained bean and id/name bindings
 * into IconLabelItem entries. setItems sorts the resulting list before the base class stores it.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.IconLabelItem;
import com.pelviza.mobile.android.bean.xml.IdNamePair;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.restlet.data.Method;

public class WorkRulesConfiguration extends AbstractListCache<IconLabelItem> {
   /**
    * Set once by the constructor and used only to build the request path. buildRequest calls
    * role.name(), so the role must be non-null by then.
    */
   private UserRole role;
   
   WorkRulesConfiguration(Context context, UserRole role) {
      super(context);
      this.role = role;
   }

   /**
    * The instance is looked up by both the USER_WORKRULES type and the role, and the cast requires
    * that entry to be this class.
    */
   public static WorkRulesConfiguration getInstance(Context ctx, UserRole role) {
      return (WorkRulesConfiguration)ConfigurationCache.getConfigurationForUser(ctx, 
            ConfigurationCache.ConfigurationType.USER_WORKRULES, role);
   }
   
   @Override
   protected void setItems(List<IconLabelItem> data) {
      // Lists of zero or one item skip sorting. Larger lists are reordered in place by
      // IconLabelItem's natural ordering before they are stored.
      if (data != null && data.size() > 1) {
         Collections.sort(data);
      }
      
      super.setItems(data);
   }

   @Override
   protected RootElement buildRootElement(final List<IconLabelItem> items) {
      RootElement root = new RootElement("workRules");

      Element elem = root.getChild("workRule");
      // bindBean creates one IconLabelItem per workRule element, and bindIdNamePair adds the id
      // and name bindings on that same element. Each finished item is appended to the caller's
      // list.
      IdNamePair.bindIdNamePair(XmlBean.bindBean(IconLabelItem.class, elem, new XmlBean.ElementCallback<IconLabelItem>() {
         @Override
         public void onParsed(IconLabelItem item) {
            items.add(item);
         }
      }), elem);
      
      return root;
   }

   @Override
   protected List<IconLabelItem> createList() {
      return new ArrayList<IconLabelItem>();
   }

   @Override
   protected RestRequest2 buildRequest(Context context,
         List<RestResultHandler> handlers) {

      // Only {role} is replaced here, with the text of role.name(), while {apiversion} stays in
      // the string as written.
      return RestRequestFactory2.executeXml(context, Method.GET,
            "/bridge/workrules/rest/{apiversion}/{role}/workrules".replace("{role}", role.name()), 
            null, null, null, handlers, null);
   }
}
