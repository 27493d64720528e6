/*
 * Loads request sub types for the current date from the timeOffEmployee endpoint.
 * retrieveXMLFromServer sends today's local date as the Date query parameter. getXMLHandler turns
 * each requestSubType element into a RequestSubTypeItem carrying id, name, request type and
 * parameters. Success is decided by hasValidDataItems. There is no static get; only the
 * package-private constructor creates instances.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.adapter.RequestSubTypeItem;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.request.SubType;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.restlet.data.Method;

public class LazyRequestSubTypesLoader extends LazyConfigDataLoader<RequestSubTypeItem> {

   LazyRequestSubTypesLoader(final Context context) {
      super(context);
   }

   @Override
   protected List<RequestSubTypeItem> newListForData() {
      return new ArrayList<RequestSubTypeItem>();
   }

   @Override
   protected RootElement getXMLHandler(final List<RequestSubTypeItem> dataList) {
      final RootElement requestSubTypes = new RootElement("requestSubTypes");
      SubType.fromXml(requestSubTypes.getChild("requestSubType"), new XmlBean.StartEndListener<SubType>() {
         @Override
         public void end(SubType bean) {
            // The item takes id and name in its constructor; the request type and parameters are
            // assigned afterwards from the same bean.
            RequestSubTypeItem item = new RequestSubTypeItem(bean.id, bean.name);
            item.requestType = bean.requestType;
            item.parameters = bean.parameters;
            dataList.add(item);
         }
      });
      return requestSubTypes;
   }

   @Override
   public boolean hasBeenLoadedSuccessfully() {
      // Success is decided here by hasValidDataItems alone, replacing the base class's own check.
      return hasValidDataItems();
   }

   @Override
   protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers) {
      Map<String, Object> queryParams = new HashMap<String, Object>();
      // The date is taken again on each request, so a request made after midnight asks for the new
      // day.
      String currentDate = Formatting.toISO8601String(new LocalDate());
      queryParams.put("Date", currentDate);

      return RestRequestFactory2.executeXml(context, Method.GET, "/bridge/mobile/timeOffEmployee/rest/{apiversion}/requestssubtypes?{_queryParams_}", null, null, queryParams, handlers, null);
   }

}
