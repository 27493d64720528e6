/*
 * Caches the time-off request subtypes that the server offers for the device's current date.
 * buildRequest sends a GET with today's date in ISO form as the Date query argument.
 * buildRootElement binds a callback on each requestSubType child of the requestSubTypes root. That
 * callback turns each parsed subtype into a TimeOffItem and appends it to the list supplied by the
 * caller.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.adapter.TimeOffItem;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.restlet.data.Method;

/**
 * Fetches the time off subtypes from the server
 *
 */
public class RequestSubTypesConfiguration extends AbstractListCache<TimeOffItem> {
   RequestSubTypesConfiguration(Context ctx) {
      super(ctx);
   }

   @Override
   protected RootElement buildRootElement(final List<TimeOffItem> items) {
      RootElement root = new RootElement("requestSubTypes");

      // getChild binds only requestSubType elements that sit directly under the root, so other
      // children produce no items.
      Element n = root.getChild("requestSubType");
      com.pelviza.mobile.android.bean.xml.request.SubType.fromXml(n, new XmlBean.ElementCallback<com.pelviza.mobile.android.bean.xml.request.SubType>() {
         @Override
         public void onParsed(com.pelviza.mobile.android.bean.xml.request.SubType subType) {
            // The id and name go through the constructor, while the request type and parameters
            // are set as fields afterwards.
            TimeOffItem item = new TimeOffItem(subType.id, subType.name);
            item.requestType = subType.requestType;
            item.parameters = subType.parameters;
            items.add(item);
         }
      });
      
      return root;
   }

   @Override
   public boolean hasItems() {
      // The answer comes from the base cache's hasData rather than from counting list entries, so
      // it follows whatever hasData reports.
      return this.hasData();
   }

   @Override
   protected List<TimeOffItem> createList() {
      return new ArrayList<TimeOffItem>();
   }

   @Override
   protected RestRequest2 buildRequest(Context context, List<RestResultHandler> handlers) {
      Map<String, Object> params = new HashMap<String, Object>();
      // The date is computed when the request is built, from the current local date. A request
      // built just after midnight therefore asks for the new day.
      params.put("Date", DateTimeFormatHelper.formatDateIso(new LocalDate()));
      // The params map is passed as the query-argument map alongside the {_queryParams_}
      // placeholder in the path.
      return RestRequestFactory2.executeXml(context, Method.GET, 
         "/bridge/mobile/timeOffEmployee/rest/{apiversion}/requestssubtypes?{_queryParams_}", 
         null, null, params, handlers, null);
   }
}
