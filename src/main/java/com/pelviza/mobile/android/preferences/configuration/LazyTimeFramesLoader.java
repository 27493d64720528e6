/*
 * Supplies the time frames a user can pick, either loaded from the timeframes endpoint or built
 * locally. The constructor reads hasContextCapabilities once. Without it, getData never calls the
 * base loader, refresh does nothing, and getData returns a preset list: past and current pay
 * period, plus today, yesterday and date range when target module capabilities are present. Loaded
 * items are relabelled through TimeFrame.RestID.getDisplayString and sorted in assignData.
 * getRestID and getLabel search whatever getData(null) returns.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.adapter.TimeFrameItem;
import com.pelviza.mobile.android.bean.xml.TimeFrame;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.preferences.ModuleContextParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.restlet.data.Method;

public class LazyTimeFramesLoader extends LazyConfigDataLoader<TimeFrameItem> {

   /**
    * Read once at construction, so a later change in the context's capabilities does not switch
    * this instance between server data and the preset list.
    */
   private final boolean hasContextCapabilities;

   LazyTimeFramesLoader(final Context context) {
      super(context);
      hasContextCapabilities = ModuleContextParameters.hasContextCapabilities(context);
   }

   public static LazyTimeFramesLoader get(Context context) {
      return (LazyTimeFramesLoader) LazyConfigDataLoaderFactory.get(context, LazyConfigDataLoaderFactory.Type.TIMEFRAMES);
   }

   @Override
   protected List<TimeFrameItem> newListForData() {
      return new ArrayList<TimeFrameItem>();
   }

   @Override
   protected void assignData(List<TimeFrameItem> datas) {
      // Null lists and lists of zero or one item skip sorting; otherwise the list is put in
      // TimeFrameItem's natural order in place before the base class gets it.
      if(datas != null && datas.size() > 1) {
    	  Collections.sort(datas);
      }
      super.assignData(datas);
   }

   @Override
   protected RootElement getXMLHandler(final List<TimeFrameItem> dataList) {
      RootElement timeframes = new RootElement("TimeFrames");
      Element timeframe = timeframes.getChild("TimeFrame");
      // Each parsed item's label is recomputed by getDisplayString from its restParam and this
      // loader's context, with the parsed label also passed in.
      com.pelviza.mobile.android.bean.xml.Context xmlContext = TimeFrameItem.createContext(TimeFrameItem.class, timeframe, new XmlBean.StartEndListener<TimeFrameItem>() {
         @Override
         public void end(TimeFrameItem bean) {
            bean.label = TimeFrame.RestID.getDisplayString(bean.restParam, context, bean.label);
            dataList.add(bean);
         }
      });
      // Binds the item's child fields through the same context, so they are filled before the end
      // listener above runs.
      TimeFrameItem.pullXml(xmlContext);
      return timeframes;
   }

   @Override
   protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers) {
      return RestRequestFactory2.executeXml(context, Method.GET, "/bridge/timeframes/rest/{apiversion}/timeframes", null, null, null, handlers, null);
   }

   /**
    * Get the rest representation of the time frame.
    * 
    * @param context
    *           the current context
    * @param timeframeId
    *           the selected timeframe ID
    * @return the rest ID of the matching time frame, or null if none matches
    */
   public static TimeFrame.RestID getRestID(final Context context, final String timeframeId) {
      // No listener is passed. The first item whose id equals timeframeId gives the result; a null
      // list or no match returns null.
      List<TimeFrameItem> timeframes = LazyTimeFramesLoader.get(context).getData(null);
      if (timeframes == null)
         return null;
      for (TimeFrameItem item : timeframes) {
         if (item.id.equals(timeframeId))
            return item.restParam;
      }
      return null;
   }

   /**
    * Get the display label of the time frame.
    * 
    * @param context
    *           the current context
    * @param timeframeId
    *           the selected timeframe ID
    * @return the label of the matching time frame, or null if none matches
    */
   public static String getLabel(final Context context, final String timeframeId) {
      // Same lookup as getRestID, but returns the item's label, which for loaded items is the
      // value set by getDisplayString.
      List<TimeFrameItem> timeframes = LazyTimeFramesLoader.get(context).getData(null);
      if (timeframes == null)
         return null;
      for (TimeFrameItem item : timeframes) {
         if (item.id.equals(timeframeId))
            return item.label;
      }
      return null;
   }

   @Override
   public List<TimeFrameItem> getData(LoadListener<?> l) {
      List<TimeFrameItem> data = null;

      // Without context capabilities the base loader is never asked, so data stays null and the
      // preset branch runs.
      if (this.hasContextCapabilities) {
         data = super.getData(l);
      }

      // Base data is returned whenever it is non-null; a null from the base falls through to the
      // preset list as well.
      if (data != null) {
         return data;
      } else {
         // Each preset item takes its id from its RestID and its label from a string resource, so
         // getRestID and getLabel find it by that id.
         TimeFrameItem older = new TimeFrameItem();
         older.restParam = TimeFrame.RestID.PASTPAY;
         older.id = older.restParam.id;
         older.label = context.getString(R.string.payperiod_previous_info);

         TimeFrameItem current = new TimeFrameItem();
         current.restParam = TimeFrame.RestID.CURRENTPAY;
         current.id = current.restParam.id;
         current.label = context.getString(R.string.payperiod_current_info);

         // Capacity 2 covers the pay-period pair; with target module capabilities the list grows
         // to five items.
         List<TimeFrameItem> preSet = new ArrayList<TimeFrameItem>(2);
         preSet.add(older);
         preSet.add(current);

         // This check is read again on every fallback call, unlike hasContextCapabilities, which
         // was fixed in the constructor.
         if (ModuleContextParameters.hasContextTargetModuleCapabilities()) {
            TimeFrameItem today = new TimeFrameItem();
            today.restParam = TimeFrame.RestID.TODAY;
            today.id = today.restParam.id;
            today.label = context.getString(R.string.payperiod_today_info);

            TimeFrameItem yesterday = new TimeFrameItem();
            yesterday.restParam = TimeFrame.RestID.YESTERDAY;
            yesterday.id = yesterday.restParam.id;
            yesterday.label = context.getString(R.string.payperiod_yesterday_info);

            TimeFrameItem range = new TimeFrameItem();
            range.restParam = TimeFrame.RestID.DATERANGE;
            range.id = range.restParam.id;
            range.label = context.getString(R.string.payperiod_daterange_info);

            preSet.add(today);
            preSet.add(yesterday);
            preSet.add(range);
         }

         // The preset list needs no load, so the listener is called right away; the raw cast lets
         // any LoadListener receive this loader.
         if (l != null) {
            ((LoadListener) l).onLoaded(this);
         }
         return preSet;
      }
   }

   @Override
   public void refresh(LoadListener<LazyConfigDataLoader<TimeFrameItem>> refreshListener, boolean forceRefresh) {
      // Without context capabilities the refresh is dropped, and refreshListener is not called.
      if(this.hasContextCapabilities) {
         super.refresh(refreshListener, forceRefresh);
      }
   }
}
