/*
 * Maps an alert XML element's attributes onto public fields and collects its nested property
 * elements into a static name-to-value map. Each property's end handler adds its Name/Value pair
 * to currentProps, creating the map on first use. applyProps then hands that map to an alert and
 * clears it. It must run once per alert, after that alert's properties are parsed, or the next
 * alert inherits them.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;

import com.pelviza.mobile.android.bean.Formatting;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class Alert extends XmlBean {
    public String  id;
    public String  alertInstanceId;
    public String  widgetInstanceId;
    public String  name;
    public String  type;
    public int     count;
    public boolean isExtension;
    public boolean offlineEnabled;
    public String  remoteIconURL;
    public Map<String, String> props;

    /**
     * @see com.pelviza.mobile.android.bean.xml.XmlBean#assignAttributes(org.xml.sax.Attributes)
     */
    @Override
    protected void assignAttributes(Attributes atts) {
        this.id = atts.getValue("id");
        this.alertInstanceId = atts.getValue("alertInstanceId");
        this.widgetInstanceId = atts.getValue("widgetInstanceId");
        this.name = atts.getValue("name");
        this.type =  atts.getValue("type");
        // A count that is absent goes through Formatting.asInt with 0 passed as the default.
        this.count = Formatting.asInt(atts.getValue("count"), 0);
        // Boolean.parseBoolean gives false for a missing attribute and for any text other than
        // "true", ignoring case.
        this.isExtension = Boolean.parseBoolean(atts.getValue("isExtension"));
        this.offlineEnabled = Boolean.parseBoolean(atts.getValue("offlineEnabled"));
    }

    public static Context<Alert> pullXML(Element baseAlert, StartEndListener<Alert> listener) {

        AlertProp.pullXML(baseAlert.getChild("PropertyInstances").getChild("propeties"), new StartEndListener<AlertProp>() {
            @Override
            public void end(AlertProp value) {
                if (currentProps == null)
                    currentProps = new HashMap<String, String>();
                // A repeated property name overwrites the earlier value in the map.
                currentProps.put(value.name, value.value);
            }
        });

        return createContext(Alert.class, baseAlert, listener);
    }

    public static Map<String, String> currentProps = null;
    
    public static void applyProps(Alert alert) {
        // If the alert had no property elements, the map is still null, so props becomes null
        // rather than an empty map.
        alert.props = currentProps;
        currentProps = null;
    }
    
    static class AlertProp extends XmlBean {
        String name;
        String value;
        
        public static Context<AlertProp> pullXML(Element baseProps, StartEndListener<AlertProp> listener) {

            return createContext(AlertProp.class, baseProps, listener);
        }
        
        
        @Override
        protected void assignAttributes(Attributes atts) {
            this.name = atts.getValue("Name");
            this.value = atts.getValue("Value");
        }

    }

}
