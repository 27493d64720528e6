/*
 * Holds one stored punch request and writes it inside an OfflinePunchRequest element, preceded by
 * the client time and an unverified flag, so BulkPunchRequest can put several punches into one
 * document.
 */
package com.pelviza.mobile.android.bean.xml;

import android.content.Context;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;

import java.io.IOException;
import java.io.Writer;

import org.joda.time.DateTime;

/**
 * Binder and packager for an offline punch request.
 */
public class OfflinePunch extends XmlBean {
   private final static String ROOT_TAG = "OfflinePunchRequest";
   private final static String TIME_TAG = "clientTimeUTC";
   private final static String UNVERIFIED_TAG = "unverifiedTime";
   private int id;
   private String punchRequestXML;
   private long punchTimeMS;
   private boolean verified;

   public OfflinePunch(Context context,int id,String request,long time,boolean verified){
      this.id = id;
      punchRequestXML = request;
      punchTimeMS = time;
      this.verified = verified;
   }
   
   private String stripXmlHeader(String xml){
      // Removes a leading XML declaration such as <?xml version="1.0"?>; the anchor means only a
      // declaration at the very start goes, and the lazy .*? stops at the first ?>.
      return xml.replaceFirst("^<\\?.*?\\?>","");
   }
   
   public int getId(){
      return id;
   }
   
   public void writeXml(Writer writer) throws IOException{
      writer.write("<"+ROOT_TAG+">");
      writer.write("<"+TIME_TAG+">");
      writer.write(DateTimeFormatHelper.formatDateTime(new DateTime(punchTimeMS),false));
      writer.write("</"+TIME_TAG+">");
      writer.write("<"+UNVERIFIED_TAG+">");
      // The flag is inverted: a verified punch writes false, an unverified one true.
      writer.write(Boolean.toString(!verified));
      writer.write("</"+UNVERIFIED_TAG+">");
      // Drops the SimplePunchRequest wrapper so its children sit directly in OfflinePunchRequest;
      // "<SimplePunchRequest><a/></SimplePunchRequest>" becomes "<a/>".
      writer.write(stripXmlHeader(punchRequestXML.replace("<SimplePunchRequest>","").replace("</SimplePunchRequest>","")));
      writer.write("</"+ROOT_TAG+">");
   }
}
