/*
 * Loads the recently used punch transfers together with the maximum count the server sends. The
 * loader comes from LazyConfigDataLoaderFactory under PUNCH_AVAILABLE_TRANSFER.
 * retrieveXMLFromServer issues a GET to latestUsedTransfers. The handler bound at the root copies
 * the server's maxSize into this loader and wraps each TransferInfo2 in a PunchTransferItem.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.transfer.LatestUsedTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Method;

public class LazyPunchTransferLoader extends LazyConfigDataLoader<PunchTransferItem> {

   /**
    * Holds 5 until a response is parsed, then the server's maxSize; getMaxSize before any load
    * returns 5.
    */
   private int maxSize = 5;   // default got changed by what we get from server via latestUsedTransfers.

   LazyPunchTransferLoader(final Context context) {
      super(context);
   }

   public int getMaxSize() {
      return maxSize;
   }

   public static LazyPunchTransferLoader get(Context context) {
      return (LazyPunchTransferLoader) LazyConfigDataLoaderFactory.get(context, LazyConfigDataLoaderFactory.Type.PUNCH_AVAILABLE_TRANSFER);
   }

   @Override
   protected List<PunchTransferItem> newListForData() {
      return new ArrayList<PunchTransferItem>();
   }

   @Override
   protected RootElement getXMLHandler(final List<PunchTransferItem> dataList) {
      // The name must equal the response's root element exactly, or the bound listener never
      // fires.
      RootElement latestUsedTranfers = new RootElement("LatestUsedTranfers");
      LatestUsedTransfers.bindRoot(new XmlBean.StartEndListener<LatestUsedTransfers>() {
         @Override
         public void end(LatestUsedTransfers s) {
            // The whole root is handled in this one end callback, so maxSize and the items are set
            // together once the full document has been read.
            super.end(s);
            // set the max size to whatever server provides
            maxSize = s.maxSize;

            for(TransferInfo2 transfer : s.transfers) {
               dataList.add(new PunchTransferItem(transfer));
            }
         }
      }, latestUsedTranfers);
      return latestUsedTranfers;
   }

   @Override
   protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers) {
      return RestRequestFactory2.executeXml(context, Method.GET, "/bridge/transfer/rest/{apiversion}/latestUsedTransfers", null, null, null, handlers, null);
   }
}
