/*
 * Binds an element's name and value children to a NameValue bean: each child's untrimmed text is
 * written into the bean that the bound list's head returns when that child ends, and the bound
 * list is returned to the caller.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

public class NameValue extends XmlBean{
   
   public String name;
   public String value;
   
   public static BeanList<NameValue> parseNameValue(Element e,ElementCallback<NameValue> onFinish) {
      final BeanList<NameValue> root = bindBean(NameValue.class, e, onFinish);
      final Element name = e.getChild("name");
      name.setEndTextElementListener(new EndTextElementListener(){
         public void end(String body) {
            root.head().name = body;
         }});
      final Element value = e.getChild("value");
      value.setEndTextElementListener(new EndTextElementListener(){
         public void end(String body) {
            root.head().value = body;
         }});
      return root;
   }
}
