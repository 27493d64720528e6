/*
 * Collects offline punches and serializes them as one XML string: buildXml opens a
 * BulkPunchRequest root, has each OfflinePunch write its own element into the shared StringWriter
 * in list order, then closes the root.
 */
package com.pelviza.mobile.android.bean.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Container class for offline punch requests.
 */
public class BulkPunchRequest extends XmlBean {
   private final static String ROOT_TAG = "BulkPunchRequest";
   private List<OfflinePunch> offlinePunches = new ArrayList<OfflinePunch>();
   
   public void addOfflinePunch(OfflinePunch punch){
      offlinePunches.add(punch);
   }
   
   public void setOfflinePunches(List<OfflinePunch> punches){
      offlinePunches = punches;
   }
   
   /**
    * With no punches the result is only the empty root pair
    * "<BulkPunchRequest></BulkPunchRequest>"; a null list set through setOfflinePunches makes the
    * loop throw NullPointerException.
    */
   public String buildXml() throws IOException{
      StringWriter sw = new StringWriter();
      sw.write("<"+ROOT_TAG+">");
      for(OfflinePunch o:offlinePunches){
         o.writeXml(sw);
      }
      sw.write("</"+ROOT_TAG+">");
      return sw.toString();
   }
}
