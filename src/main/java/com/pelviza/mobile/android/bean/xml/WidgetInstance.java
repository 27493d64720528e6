/*
 * Parses widget instance elements as Alert subclasses, taking fields from attributes and
 * properties from nested elements. Property pairs gathered during parsing collect in the static
 * currentProps map, shared by every instance, until applyCurrentProps moves the map onto one bean
 * and clears it; without a call between instances their properties merge into one map.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * An Alert with the same attributes and props, parsed through ElementCallback.
 */
public class WidgetInstance extends Alert{
   public static Map<String,String> currentProps;

   public static BeanList<WidgetInstance> parseWidgetInstance(Element e,ElementCallback<WidgetInstance> onFinish){
      WidgetProperty.parseProperty(e.getChild("PropertyInstances").getChild("propeties"), new ElementCallback<WidgetProperty>(){
         @Override
         public void onParsed(WidgetProperty bean){
            if(currentProps == null)
               currentProps = new HashMap<String,String>();
            // A repeated property name overwrites the earlier value in the map.
            currentProps.put(bean.name, bean.value);
         }
      });
      return bindBean(WidgetInstance.class, e, onFinish);
   }
   
   public static void applyCurrentProps(WidgetInstance beanToApplyTo){
      // Hands over the map itself rather than a copy, then resets the static field so the next
      // instance starts a fresh map.
      beanToApplyTo.props = currentProps;
      currentProps = null;
   }
   
   @Override
   protected void applyAttributes(Attributes attr){
      id = attr.getValue("id");
      alertInstanceId = attr.getValue("alertInstanceId");
      widgetInstanceId = attr.getValue("widgetInstanceId");
      name = attr.getValue("name");
      type = attr.getValue("type");
      count = DateTimeFormatHelper.parseIntOr(attr.getValue("count"), 0);
      // Boolean.parseBoolean gives true only for "true" in any letter case; a missing attribute
      // gives false.
      isExtension = Boolean.parseBoolean(attr.getValue("isExtension"));
      offlineEnabled = Boolean.parseBoolean(attr.getValue("offlineEnabled"));
   }
   
   static class WidgetProperty extends XmlBean{
      String name;
      String value;
      public static BeanList<WidgetProperty> parseProperty(Element e,ElementCallback<WidgetProperty> onFinish){
         return bindBean(WidgetProperty.class, e, onFinish);
      }
      
      @Override
      protected void applyAttributes(Attributes attr){
         // Property attributes are capitalized, Name and Value, unlike the lower-case attributes
         // read for the widget instance.
         name = attr.getValue("Name");
         value = attr.getValue("Value");
      }
   }
}
