/*
 * Loads the work rules available to one role. It builds a GET URL with the role's name as a path
 * segment and parses the workRules XML reply with SAX, turning each workRule element into a
 * WorkRuleItem. The list is sorted before it is handed on to the base loader. Its methods override
 * hooks of LazyConfigDataLoader, and the factory's USER_WORKRULES type is the way to obtain an
 * instance.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.WorkRuleItem;
import com.pelviza.mobile.android.bean.xml.IdName;
import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.restlet.data.Method;

/**
 * Populates the work rules list for the given role.
 * 
 */
public class LazyWorkRulesLoader extends LazyConfigDataLoader<WorkRuleItem> {
    /**
     * Supplies the {role} path segment of the request URL; it is set once, in the constructor.
     */
    private Role role;

    LazyWorkRulesLoader(Context context, Role role) {
        super(context);
        this.role = role;
    }
    
    public static LazyWorkRulesLoader get(Context context, Role role) {
        return (LazyWorkRulesLoader) LazyConfigDataLoaderFactory.get(context, LazyConfigDataLoaderFactory.Type.USER_WORKRULES, role);
    }
    
    /** {@inheritDoc} */
    @Override
    protected List<WorkRuleItem> newListForData() {
        return new ArrayList<WorkRuleItem>();
    }

    /** {@inheritDoc} */
    @Override
    protected void assignData(List<WorkRuleItem> data) {
        // Null, empty and one-item lists skip sorting because they are already in order. Longer
        // lists are sorted in place by WorkRuleItem's natural ordering, and the list is then
        // passed to the base class.
        if (data != null && data.size() > 1) {
            Collections.sort(data);
        }
        super.assignData(data);
    }
    
    /** {@inheritDoc} */
    @Override
    protected RootElement getXMLHandler(final List<WorkRuleItem> data) {
        final RootElement root = new RootElement("workRules");
        Element workRule = root.getChild("workRule");
        // IdName.pullXML wires the id/name fields of each workRule element, and the end callback
        // appends the finished item when the element closes, so data fills in document order.
        IdName.pullXML(WorkRuleItem.createContext(WorkRuleItem.class, workRule, new XmlBean.StartEndListener<WorkRuleItem>() {
            public void end(WorkRuleItem obj) {
                data.add(obj);
            }
        }), workRule);
        return root;
    }
    
    /** {@inheritDoc} */
    @Override
    protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers) {
        // Only {role} is substituted here, and {apiversion} is left for RestRequestFactory2 to
        // fill. For example, a role whose name() is MANAGER gives
        // /bridge/workrules/rest/{apiversion}/MANAGER/workrules.
        String url = "/bridge/workrules/rest/{apiversion}/{role}/workrules".replace("{role}", role.name());     
        
		RestRequest2 responseFetcher = RestRequestFactory2.executeXml(context, Method.GET, 
				url, null, null, null, handlers, null);
		return responseFetcher;
    }
}
