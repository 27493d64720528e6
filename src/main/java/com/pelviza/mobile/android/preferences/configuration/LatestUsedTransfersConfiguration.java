/*
 * Caches the list of most recently used transfers, which the server returns as XML, together with
 * the maximum list size the server reports. buildRequest issues a plain GET to the
 * latest-used-transfers path. buildRootElement binds a parse callback that fills the
 * caller-supplied list with one TransferRecord per transfer and stores the server's maxSize, which
 * getMaxSize then reports.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.transfer.LatestUsedTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Method;

/**
 * Special class to fetch Transfer information.
 *
 */
public class LatestUsedTransfersConfiguration extends AbstractListCache<TransferRecord> {
   /**
    * Holds 5 until a parsed response replaces it, so getMaxSize returns 5 if nothing has been
    * parsed yet.
    */
   private int maxSize = 5;

   LatestUsedTransfersConfiguration(Context context) {
      super(context);
   }

   public static LatestUsedTransfersConfiguration getInstance(Context ctx) {
      // The instance is looked up under the PUNCH_AVAILABLE_TRANSFER type, and the cast requires
      // the cache to hold this class for that type.
      return (LatestUsedTransfersConfiguration)ConfigurationCache.getConfiguration(ctx, ConfigurationCache.ConfigurationType.PUNCH_AVAILABLE_TRANSFER);
   }

   @Override
   protected RootElement buildRootElement(final List<TransferRecord> items) {
      RootElement root = new RootElement("LatestUsedTranfers");

      // One parse updates two things: this object's maxSize and the list passed in by the caller.
      LatestUsedTransfers.bindRoot(new XmlBean.ElementCallback<LatestUsedTransfers>() {
         @Override
         public void onParsed(LatestUsedTransfers o) {
            super.onParsed(o);

            // Set the available max size
            maxSize = o.maxSize;

            // Each transfer in the parsed element is wrapped and appended in document order, so
            // the list passed to buildRootElement fills as a side effect of parsing.
            for(TransferInfo2 info : o.transfers)
               items.add(new TransferRecord(info));
         }
      }, root);

      return root;
   }

   @Override
   protected List<TransferRecord> createList() {
      return new ArrayList<>();
   }

   @Override
   protected RestRequest2 buildRequest(Context context,
         List<RestResultHandler> handlers) {

      // The path keeps its {apiversion} placeholder as written, and no query arguments are sent;
      // TimecardPunchTransferConfiguration overrides this to add a token.
      return RestRequestFactory2.executeXml(context, Method.GET,
            "/bridge/transfer/rest/{apiversion}/latestUsedTransfers", null,
            null, null, handlers, null);
   }

   public int getMaxSize()
   {
      return maxSize;
   }
}
