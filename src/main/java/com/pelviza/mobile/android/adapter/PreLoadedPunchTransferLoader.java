/*
 * Presents an already available list of punch transfers through the LazyConfigDataLoader
 * interface, so code-list adapters can show it without a server request. newListForData() and
 * getData() both return the list held by the PreLoadedPunchTransfer. The loader always reports
 * itself as loaded and never as loading, and its request and XML handler hooks return null.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;

import java.util.List;

/**
 * Supplies the punch transfers of a PreLoadedPunchTransfer as a list that is readable by a CodeListAdapter.
 */
public class PreLoadedPunchTransferLoader extends LazyConfigDataLoader<PunchTransferItem>
{
    private PreLoadedPunchTransfer preLoadedPunchTransfer;

    public PreLoadedPunchTransferLoader(Context context, PreLoadedPunchTransfer preLoadedPunchTransfer)
    {
        super(context);
        this.preLoadedPunchTransfer = preLoadedPunchTransfer;
    }

    @Override
    protected List<PunchTransferItem> newListForData()
    {
        return preLoadedPunchTransfer.getPunchTransfers();
    }

    @Override
    protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers)
    {
        // No request is built, because the data is already in memory.
        return null;
    }

    @Override
    public boolean hasBeenLoadedSuccessfully()
    {
        return true;
    }

    @Override
    public boolean isLoading()
    {
        return false;
    }

    @Override
    protected RootElement getXMLHandler(List<PunchTransferItem> list)
    {
        return null;
    }

    @Override
    public List<PunchTransferItem> getData(LoadListener<?> loadListener)
    {
        // The listener is neither used nor notified, because the list is returned at once.
        return preLoadedPunchTransfer.getPunchTransfers();
    }
}
