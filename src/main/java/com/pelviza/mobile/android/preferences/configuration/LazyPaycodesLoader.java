/*
 * Loads the pay code list from the paycodes endpoint, using the instance
 * LazyConfigDataLoaderFactory holds for PAYCODES. Paycode.parsePaycode reads each PayCode element,
 * and each result becomes a PaycodeItem of id, name and type. assignData puts the list in
 * PaycodeItem's natural order before passing it to the base class.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.PaycodeItem;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.restlet.data.Method;

public class LazyPaycodesLoader extends LazyConfigDataLoader<PaycodeItem> {

   LazyPaycodesLoader(final Context context) {
      super(context);
   }
   
   public static LazyPaycodesLoader get(Context context) {
      return (LazyPaycodesLoader) LazyConfigDataLoaderFactory.get(context, LazyConfigDataLoaderFactory.Type.PAYCODES);
   }

   @Override
   protected List<PaycodeItem> newListForData() {
      return new ArrayList<PaycodeItem>();
   }

   @Override
   protected void assignData(List<PaycodeItem> datas) {
      // Null lists and lists of zero or one item are not sorted. Collections.sort reorders in
      // place, so the base class receives this same list, now sorted.
      if(datas != null && datas.size() > 1) {
    	  Collections.sort(datas);
      }
      super.assignData(datas);
   }
   
   @Override
   protected RootElement getXMLHandler(final List<PaycodeItem> dataList) {
      RootElement paycodes = new RootElement("PayCodes");
      // true is passed through to parsePaycode unchanged. Each finished bean yields one item,
      // appended in document order.
      Paycode.parsePaycode(true, paycodes.getChild("PayCode"), new XmlBean.StartEndListener<Paycode>() {
         @Override
         public void end(Paycode bean) {
            PaycodeItem item = new PaycodeItem(bean.id, bean.name, bean.type);
            dataList.add(item);
         }
      });
      return paycodes;
   }

   @Override
   protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers) {
      return RestRequestFactory2.executeXml(context, Method.GET, "/bridge/paycodes/rest/{apiversion}/paycodes", null, null, null, handlers, null);
   }

}
