/*
 * Parses a businessException element from a Restlet representation into a bean holding the reason
 * and type texts. Each public parser builds an android.sax root and registers listeners through
 * parseBusinessExceptionElement before handing the root to BaseBean.parseXmlRepresentation, whose
 * parse fires those listeners. Parsed beans collect in a local list, and the first one is
 * returned, or null if none was parsed.
 */
package com.pelviza.mobile.android.bean.xml;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;

public class BusinessException extends XmlBean{
   public enum BusinessExceptionTag{
      businessException;
   }
   
   public String reason;
   public String type;
   
   /**
    * Expects businessException to be the document's root element.
    */
   public static BusinessException parseFromRepresentation(Context context,Representation rep){
      final List<BusinessException> list = new ArrayList<BusinessException>();
      RootElement root = new RootElement(BusinessExceptionTag.businessException.name());
      parseBusinessExceptionElement(root,new ElementCallback<BusinessException>(){
         @Override
         public void onParsed(BusinessException bean){
            list.add(bean);
         }
      });
      BaseBean.parseXmlRepresentation(context, root, rep, null);
      return (list.size()==0)?null:list.get(0);
   }
   
   public static BusinessException parseWithRootTag(Context context,Representation rep,String rootTag){
      final List<BusinessException> list = new ArrayList<BusinessException>();
      RootElement root=null;
      if(rootTag == null){
         // a null rootTag binds the businessException element to a root element of its own
         root = new RootElement(BusinessExceptionTag.businessException.name());
      }else{
         root = new RootElement(rootTag);
      }
      String exceptionTag = BusinessExceptionTag.businessException.name();
      // With a rootTag the exception is looked for as a direct child of that root, as in
      // <error><businessException>…</businessException></error>; with null the exception element
      // is the root itself, as in parseFromRepresentation.
      parseBusinessExceptionElement(rootTag!=null?root.getChild(exceptionTag):root,new ElementCallback<BusinessException>(){
         @Override
         public void onParsed(BusinessException bean){
            list.add(bean);
         }
      });
      BaseBean.parseXmlRepresentation(context, root, rep, null);
      return (list.size()==0)?null:list.get(0);
   }
   
   public static BeanList<BusinessException> parseBusinessExceptionElement(Element e,ElementCallback<BusinessException> onFinish){
      // The reason and type listeners write untrimmed text into the bean that root.head() returns
      // at the moment each child's text ends.
      final BeanList<BusinessException> root = bindBean(BusinessException.class, e, onFinish);
      Element reason = e.getChild("reason");
      Element type = e.getChild("type");
      reason.setEndTextElementListener(new EndTextElementListener(){
         @Override
         public void end(String body){
            root.head().reason = body;
         }
      });
      type.setEndTextElementListener(new EndTextElementListener(){
         @Override
         public void end(String body){
            root.head().type = body;
         }
      });
      return root;
   }
}
