/*
 * Parses one transfer element by binding a bean for it and adding a listener that stores the
 * transferString text in the transfer at the list's head.
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

public class TimecardTransfer extends XmlBean {
  public enum TransferPosition {
    firstXfer, secondXfer
  };

  public String transferString;

  public static BeanList<TimecardTransfer> parseTransfer(
      final Element transferElement, ElementCallback<TimecardTransfer> cb) {

    final BeanList<TimecardTransfer> bean = XmlBean.bindBean(
        TimecardTransfer.class, transferElement, cb);

    Element transferStringElement = transferElement.getChild("transferString");
    transferStringElement.setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        // Stored as given, without trimming.
        bean.head().transferString = body;
      }
    });

    return bean;
  }
}
