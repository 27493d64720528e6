/*
 * Loads the hyperfind list and sorts it. It serves the list only when the context reports context
 * capabilities, which is checked once when the factory builds the loader. Without that capability,
 * getData returns a fresh empty list and refresh does nothing, so no request is sent. getName
 * looks up a hyperfind's name by id in whatever list is currently held.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.HyperFindItem;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.preferences.ModuleContextParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.restlet.data.Method;

public class LazyHyperFindsLoader extends LazyConfigDataLoader<HyperFindItem> {

    /**
     * Fixed at construction. Because the factory caches this loader, the cached instance does not
     * see a later capability change.
     */
    private final boolean hasContextCapabilities;

    LazyHyperFindsLoader(Context context) {
        super(context);

        hasContextCapabilities = ModuleContextParameters.hasContextCapabilities(context);
    }

    public static LazyHyperFindsLoader get(Context context) {
        return (LazyHyperFindsLoader) LazyConfigDataLoaderFactory.get(context, LazyConfigDataLoaderFactory.Type.HYPERFINDS);
    }

    @Override
    protected List<HyperFindItem> newListForData() {
        return new ArrayList<HyperFindItem>();
    }

    @Override
    protected void assignData(List<HyperFindItem> data) {
        if ((data != null) && (data.size() > 1)) {
            Collections.sort(data);
        }

        super.assignData(data);
    }

    @Override
    protected RootElement getXMLHandler(final List<HyperFindItem> dataList) {
        RootElement root = new RootElement("HyperFinds");

        HyperFindItem.pullXml(HyperFindItem.createContext(HyperFindItem.class, root.getChild("HyperFind"), new XmlBean.StartEndListener<HyperFindItem>() {
            @Override
            public void end(HyperFindItem item) {
                dataList.add(item);
            }
        }));

        return root;
    }

    @Override
    protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers) {
        return RestRequestFactory2.executeXml(context, Method.GET, "/bridge/hyperfinds/rest/{apiversion}/hyperfinds", null, null, null, handlers, null);
    }

    static public String getName(Context context, String code) {
        // With no listener, a first call starts a load but gets null, because data stays null
        // until the response arrives. getName then returns null, as it also does when no id
        // matches or the capability is absent and the list is empty.
        List<HyperFindItem> findItems = LazyHyperFindsLoader.get(context).getData(null);

        if (findItems == null)
            return null;

        for (HyperFindItem item : findItems) {
            if (item.id.equals(code)) {
                return item.name;
            }
        }

        return null;
    }

    @Override
    public List<HyperFindItem> getData(LoadListener<?> listener) {
        // In the disabled case the listener is neither registered nor called.
        return hasContextCapabilities ? super.getData(listener) : new ArrayList<HyperFindItem>(0);
    }

    @Override
    public void refresh(LoadListener<LazyConfigDataLoader<HyperFindItem>> listener, boolean losePrevious) {
        if (hasContextCapabilities) {
            super.refresh(listener, losePrevious);
        }
    }
}
