/*
 * Supplies the labelled time frames (pay periods and, when supported, day-based ranges),
 * preferring the server's list and falling back to built-in defaults. A flag read once at
 * construction decides whether the server is used at all. When the flag is off, load does nothing
 * and getItems returns the defaults. Server results are sorted in setItems before they are stored,
 * and each parsed label is rewritten through PayPeriod.getDisplayText. The static lookups search
 * whatever getItems returns, so they find either the server items or the defaults.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.adapter.LabelItem;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection.PayPeriod;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.preferences.ModuleContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.restlet.data.Method;

/**
 * Class respresenting the data from the timeframes call.  Thankfully much of
 * this can be filled from static information, but we try to get the info
 * from the server when we can.
 *
 */
public class TimeFramesConfiguration extends AbstractListCache<LabelItem> {
   
   /**
    * Read from ModuleContext in the constructor and fixed for the life of the instance.
    */
   private final boolean enabled;

   TimeFramesConfiguration(Context context) {
      super(context);
      enabled = ModuleContext.readContextFlag(context);
   }

   public static TimeFramesConfiguration getInstance(Context context) {
      return (TimeFramesConfiguration)ConfigurationCache.getConfiguration(context, ConfigurationCache.ConfigurationType.TIMEFRAMES);
   }
   
   public static String getLabelForId(Context context, String id) {
      // The search returns the label of the first item whose id matches, or null if none matches.
      // For example, an id equal to PayPeriod.CURRENTPAY.code finds the current-period default
      // when the defaults are in use.
      List<LabelItem> items = getInstance(context).getItems(null);
      if (items == null) {
         return null;
      } else {
         for (LabelItem i : items) {
            if (i.id.equals(id)) {
               return i.label;
            }
         }
      }
      return null;
   }
   
   /**
    * Same first-match search as getLabelForId, but it returns the item's PayPeriod, which is the
    * value used as the REST parameter.
    */
   public static PayPeriod getRestParamForId(Context context, String id) {
      List<LabelItem> items = getInstance(context).getItems(null);
      if (items == null) {
         return null;
      } else {
         for (LabelItem i : items) {
            if (i.id.equals(id)) {
               return i.restParam;
            }
         }
      }
      return null;
   }

   @Override
   protected void setItems(List<LabelItem> data) {
      // Lists of zero or one item skip sorting. Otherwise the passed list is reordered in place by
      // LabelItem's natural ordering before the base class stores it.
      if (data != null && data.size() > 1) {
         Collections.sort(data);
      }
      
      super.setItems(data);
   }


   @Override
   public List<LabelItem> getItems(Listener<?> listener) {
      List<LabelItem> items = null;
      // When the flag is off, the base cache is never consulted, so any cached server data is
      // ignored.
      if (enabled) {
         items = super.getItems(listener);
      }
      
      // A null from the base cache means nothing is loaded yet, and the defaults below are built
      // in that case.
      if (items != null) {
         return items;
      }
      
      // Default time frames when none are available from the server
      LabelItem previous = new LabelItem();
      // Each default takes its PayPeriod's code as its id, so the id lookups can find defaults by
      // that code.
      previous.restParam = PayPeriod.PASTPAY;
      previous.id = previous.restParam.code;
      previous.label = context.getString(R.string.payperiod_previous_info);
      
      LabelItem current = new LabelItem();
      current.restParam = PayPeriod.CURRENTPAY;
      current.id = current.restParam.code;
      current.label = context.getString(R.string.payperiod_current_info);
      
      // The initial capacity of 2 fits the two pay-period entries; the list grows if the three
      // extra entries are added.
      List<LabelItem> fake = new ArrayList<LabelItem>(2);
      
      fake.add(previous);
      fake.add(current);
      
      // With the target module supported, the defaults grow from two to five, in this order:
      // previous, current, today, yesterday and date range.
      if (ModuleContext.isTargetModuleSupported()) {
         LabelItem today = new LabelItem();
         today.restParam = PayPeriod.TODAY;
         today.id = today.restParam.code;
         today.label = context.getString(R.string.payperiod_today_info);

         LabelItem yesterday = new LabelItem();
         yesterday.restParam = PayPeriod.YESTERDAY;
         yesterday.id = yesterday.restParam.code;
         yesterday.label = context.getString(R.string.payperiod_yesterday_info);
         
         LabelItem daterange = new LabelItem();
         daterange.restParam = PayPeriod.DATERANGE;
         daterange.id = daterange.restParam.code;
         daterange.label = context.getString(R.string.payperiod_daterange_info);
         
         fake.add(today);
         fake.add(yesterday);
         fake.add(daterange);
      }
      
      // The listener is told the load finished at once, even though the default list is what gets
      // returned. The raw cast is needed because the parameter type is Listener<?>.
      if(listener != null)
         ((Listener)listener).onLoaded(this);
      
      return fake;
   }

   @Override
   protected RootElement buildRootElement(final List<LabelItem> items) {
      RootElement root = new RootElement("TimeFrames");

      Element elem = root.getChild("TimeFrame");
      // bindBean builds a LabelItem from each TimeFrame element, and bindPayPeriod adds the
      // pay-period binding to the same element. The callback then replaces the label with display
      // text for the item's restParam, passing the server label as the last argument.
      PayPeriodSelection.bindPayPeriod(XmlBean.bindBean(LabelItem.class, elem, new XmlBean.ElementCallback<LabelItem>() {
         @Override
         public void onParsed(LabelItem item) {
            item.label = PayPeriod.getDisplayText(item.restParam, context, item.label);
            items.add(item);
         }
      }));
      
      return root;
   }

   @Override
   protected List<LabelItem> createList() {
      return new ArrayList<LabelItem>();
   }
   
   @Override
   public void load(Listener<AbstractListCache<LabelItem>> listener, boolean forceReload) {
      // While disabled, no request is made and this method never calls the listener.
      if (enabled) {
         super.load(listener, forceReload);
      }
   }

   @Override
   protected RestRequest2 buildRequest(Context context,
         List<RestResultHandler> handlers) {

      return RestRequestFactory2.executeXml(context, Method.GET,
            "/bridge/timeframes/rest/{apiversion}/timeframes", null, null,
            null, handlers, null);
   }
}
