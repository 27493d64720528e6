/*
 * Holds a list of widget preference items that is read from and written back to XML under a
 * WidgetPreferences root, and is passed around as a Parcelable. parse binds a handler to each
 * WidgetPreference child and appends the items in document order during parseXmlRepresentation.
 * serialize works the other way: it writes the root tag and each item's own XML into a UTF-8 byte
 * buffer and wraps that buffer as a Representation. The parcel form is a one-slot array holding
 * the list.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;
import android.util.Xml;

import com.pelviza.mobile.android.bean.xml.WidgetPreference;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

/**
 * Collection of widget preference items.
 * @see WidgetPreference
 */
public class WidgetPreferences extends BaseBean {

		static final String rootTag = "WidgetPreferences";

		protected List<WidgetPreference> preferences;

		public WidgetPreferences() {
			preferences = new ArrayList<WidgetPreference>();
		}
		
		public static WidgetPreferences parse(final Context context,
				final Representation r) {
			
			final WidgetPreferences result = new WidgetPreferences();

			final RootElement widgetPreferencesEl = new RootElement(WidgetPreferences.rootTag);

			// Each parsed WidgetPreference is added as it is completed, so the list follows
			// document order and keeps duplicates.
			WidgetPreference.bindElements(
					widgetPreferencesEl.getChild("WidgetPreference"),
					new ElementCallback<WidgetPreference>() {
						public void onParsed(WidgetPreference p) {
							result.preferences.add(p);
						}
					});

			parseXmlRepresentation(context, widgetPreferencesEl, r, null);

			return result;
		}
		
		
		/**
		 * 8192 is only the starting buffer capacity, and the stream grows as needed. Any
		 * serializer exception is rethrown wrapped in a RuntimeException. The true argument marks
		 * the XML declaration as standalone.
		 */
		public static Representation serialize(WidgetPreferences prefs) {	
			final ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
			final XmlSerializer xmlSerial = Xml.newSerializer();
			try {
				xmlSerial.setOutput(baos, CharacterSet.UTF_8.getName());
				xmlSerial.startDocument(CharacterSet.UTF_8.getName(), true);
				prefs.writeXml(xmlSerial);
				xmlSerial.endDocument();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return XmlBean.outputRepresentation(baos);
		}


		public void writeToParcel(Parcel output, int flags) {
			output.writeArray(new Object[]{preferences});
		}
		
		public static final Parcelable.Creator<WidgetPreferences> CREATOR = new Parcelable.Creator<WidgetPreferences>() {
			public WidgetPreferences createFromParcel(final Parcel in) {
				return new WidgetPreferences(in);
			}

			public WidgetPreferences[] newArray(final int size) {
				return new WidgetPreferences[size];
			}
		};
		/**
		 * Writes only the root element and its children, without starting or ending a document, so
		 * callers such as serialize supply the document boundaries. An empty list produces an
		 * empty root element.
		 */
		public void writeXml(XmlSerializer xmlSerial) throws Exception {
	
			xmlSerial.startTag(null, rootTag);
			for (WidgetPreference p : preferences) {
				p.writeXml(xmlSerial);
			}
			xmlSerial.endTag(null, rootTag);
		}
		
		/**
		 * Reads back the single slot that writeToParcel stores at index 0.
		 */
		public WidgetPreferences(final Parcel in) {
			final Object[] obj = in.readArray(this.getClass().getClassLoader());
			preferences = (List<WidgetPreference>) obj[0];
		}
}
