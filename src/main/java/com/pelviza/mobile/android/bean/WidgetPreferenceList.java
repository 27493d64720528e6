/*
 * Holds an ordered list of WidgetPreference beans and converts it to and from XML whose root is
 * WidgetPreferences. createXmlRepresentation serializes the list as a UTF-8 document. create
 * builds a new list by binding each WidgetPreference element and adding it as its end tag
 * completes. A Parcel carries the whole list as the first entry of a one-element array.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.pelviza.mobile.android.bean.xml.WidgetPreference;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

/**
 * Represents a list of WidgetPreference bean instances. 
 */
public class WidgetPreferenceList extends ABean {
  /**
   * Shared by writeXml and create, so written documents parse back under the same root.
   */
  static final String ROOT_TAG = "WidgetPreferences";

  protected List<WidgetPreference> widgetPreferenceList;

  public WidgetPreferenceList() {
    super();
    widgetPreferenceList = new ArrayList<WidgetPreference>();
  }

  public static Representation createXmlRepresentation(WidgetPreferenceList widgetPreferenceList) {
    // 8192 is only the starting buffer size; the stream grows for larger output.
    ByteArrayOutputStream output = new ByteArrayOutputStream(8192);
    XmlSerializer serializer = Xml.newSerializer();
    try {
      // UTF-8 is used both for the byte encoding and in the XML declaration, so the two agree.
      serializer.setOutput(output, CharacterSet.UTF_8.getName());
      serializer.startDocument(CharacterSet.UTF_8.getName(), true);
      widgetPreferenceList.writeXml(serializer);
      serializer.endDocument();
    } catch (Exception e) {
      // Any serializer failure is rethrown unchecked, so callers get no partial representation.
      throw new RuntimeException(e);
    }
    return XmlBean.outputRepresentation(output);
  }
  
  public void writeXml(XmlSerializer serializer) throws Exception {
    serializer.startTag(null, ROOT_TAG);
    // An empty list yields an empty WidgetPreferences element.
    for (WidgetPreference wp : widgetPreferenceList) {
      wp.writeXml(serializer);
    }
    serializer.endTag(null, ROOT_TAG);
  }
  
  public static WidgetPreferenceList create(Context ctx, Representation r) {
    final WidgetPreferenceList wpl = new WidgetPreferenceList();
    RootElement root = new RootElement(ROOT_TAG);
    
    Element wpAttribute = root.getChild("WidgetPreference");
    // The end callback appends each preference after its element is fully read, so the list keeps
    // document order.
    WidgetPreference.bindElements(wpAttribute, new XmlBean.StartEndListener<WidgetPreference>() {
      @Override
      public void end(WidgetPreference widgetPreference) {
        wpl.widgetPreferenceList.add(widgetPreference);
      }
    });
    
    parse(ctx, root, r, null);
    return wpl;
  }
  
  public WidgetPreferenceList(Parcel in) {
    // Takes entry 0, the only entry writeToParcel writes.
    widgetPreferenceList = (List<WidgetPreference>) in.readArray(getClass().getClassLoader())[0];
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeArray(new Object[] {widgetPreferenceList});
  }

  // parcelable logic
  public static final Parcelable.Creator<WidgetPreferenceList> CREATOR = new Parcelable.Creator<WidgetPreferenceList>() {
    public WidgetPreferenceList createFromParcel(Parcel in) {
      return new WidgetPreferenceList(in);
    }

    public WidgetPreferenceList[] newArray(int size) {
      return new WidgetPreferenceList[size];
    }
  };
}
