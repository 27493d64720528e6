/*
 * Models a named, typed preference with a current value and a list of selectable items, and
 * converts it between XML, restlet representations and Parcels. parseWidgetPreference registers
 * listeners through bindElements and returns the first parsed root, while toRepresentation
 * serializes through writeXml into an in-memory buffer. Each item's selected flag follows value:
 * writeListItems derives the attribute from it, and selectValue resets the flags whenever value
 * changes.
 */
package com.pelviza.mobile.android.bean.xml;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.pelviza.mobile.android.bean.BaseBean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

public class WidgetPreference extends XmlBean implements Parcelable {

    public static final String ROOT_TAG = "WidgetPreference";
    static final String LIST_ITEMS_TAG = "ListItems";
    static final String LIST_ITEM_TAG = "ListItem";
    static final String DISPLAY_NAME_TAG = "DisplayName";
    static final String VALUE_TAG = "Value";
    static final String TYPE_TAG = "Type";
    static final String NAME_TAG = "Name";
    static final String SELECTED_ATTR = "selected";

    public static class ListItem extends XmlBean {
        public String displayName;
        public String value;
        public boolean selected;

        /**
         * Binds only displayName and value; an item's selected flag is set from the parent's
         * attribute in the onStart of bindElements.
         */
        public static void bindFields(Element element, ElementCallback<ListItem> callback) {
            BeanList<ListItem> beanList = bindBean(ListItem.class, element, callback);

            bindString(element, DISPLAY_NAME_TAG, beanList, "displayName");
            bindString(element, VALUE_TAG, beanList, "value");
        }

        /**
         * Fixed three-string layout used for parcelling: displayName, value, then selected as
         * "true" or "false"; the String[] constructor reads the same positions back.
         */
        public String[] toStringArray() {
            return new String[] {
                    displayName,
                    value,
                    Boolean.toString(selected) };
        }

        /**
         * Needs at least three entries; any third entry other than "true" in any letter case gives
         * false.
         */
        public ListItem(String[] data) {
            displayName = data[0];
            value = data[1];
            selected = Boolean.parseBoolean(data[2]);
        }

        /**
         * Required because bindBean creates items through klass.newInstance().
         */
        public ListItem() {
        }
    }

    public static final Parcelable.Creator<WidgetPreference> CREATOR = new Creator<WidgetPreference>() {
        @Override
        public WidgetPreference createFromParcel(Parcel source) {
            return new WidgetPreference(source);
        }

        @Override
        public WidgetPreference[] newArray(int size) {
            return new WidgetPreference[size];
        }
    };

    public String name;
    public String type;
    public String value;
    public List<ListItem> listItems;

    public WidgetPreference() {
        // The list is created here because bindElements adds parsed items to a bean that bindBean
        // built with this constructor.
        listItems = new ArrayList<ListItem>();
    }

    /**
     * Children are written in the order name, type, value, list items; null scalar fields are
     * skipped, but the ListItems element is always written and is empty when there are no items.
     */
    public void writeXml(XmlSerializer xs) throws Exception {
        xs.startTag(null, ROOT_TAG);
        writeName(xs);
        writeType(xs);
        writeValue(xs);
        writeListItems(xs);
        xs.endTag(null, ROOT_TAG);
    }

    private void writeListItems(XmlSerializer xs) throws Exception {
        xs.startTag(null, LIST_ITEMS_TAG);
        // The selected attribute comes from this.value, not from item.selected: with value "b" and
        // items valued "a" and "b", only the second gets selected="true" and the first carries no
        // attribute.
        for (ListItem item : this.listItems) {
            xs.startTag(null, LIST_ITEM_TAG);
            if (item.value.equals(this.value)) {
                xs.attribute(null, SELECTED_ATTR, Boolean.TRUE.toString());
            }

            xs.startTag(null, DISPLAY_NAME_TAG);
            xs.text(item.displayName);
            xs.endTag(null, DISPLAY_NAME_TAG);

            xs.startTag(null, VALUE_TAG);
            xs.text(item.value);
            xs.endTag(null, VALUE_TAG);

            xs.endTag(null, LIST_ITEM_TAG);
        }
        xs.endTag(null, LIST_ITEMS_TAG);
    }

    private void writeName(XmlSerializer xs) throws Exception {
        if (this.name != null) {
            xs.startTag(null, NAME_TAG);
            xs.text(name);
            xs.endTag(null, NAME_TAG);
        }
    }

    private void writeType(XmlSerializer xs) throws Exception {
        if (this.type != null) {
            xs.startTag(null, TYPE_TAG);
            xs.text(type);
            xs.endTag(null, TYPE_TAG);
        }
    }

    private void writeValue(XmlSerializer xs) throws Exception {
        if (this.value != null) {
            xs.startTag(null, VALUE_TAG);
            xs.text(value);
            xs.endTag(null, VALUE_TAG);
        }
    }

    public static WidgetPreference parseWidgetPreference(Context context, Representation entity) {
        final List<WidgetPreference> result = new ArrayList<WidgetPreference>();
        RootElement root = new RootElement(ROOT_TAG);
        bindElements(root, new ElementCallback<WidgetPreference>() {
            @Override
            public void onParsed(WidgetPreference bean) {
                result.add(bean);
            }
        });

        BaseBean.parseXmlRepresentation(context, root, entity, null);
        // Only the first parsed bean is returned; null means no root element matched.
        return result.size() > 0 ? result.get(0) : null;
    }

    public static Representation toRepresentation(WidgetPreference prefs) {
        // The buffer starts at 8192 bytes and grows if the XML is larger.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(4096 * 2);
        XmlSerializer xs = Xml.newSerializer();

        try {
            xs.setOutput(outputStream, CharacterSet.UTF_8.getName());
            // Declares UTF-8 with standalone="yes"; any serializer failure reaches the caller as
            // an unchecked RuntimeException.
            xs.startDocument(CharacterSet.UTF_8.getName(), Boolean.TRUE);
            prefs.writeXml(xs);
            xs.endDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // outputRepresentation records the buffer size at creation, so the document has to be
        // finished before this call.
        return outputRepresentation(outputStream);
    }

    public static BeanList<WidgetPreference> bindElements(Element element,
            final ElementCallback<WidgetPreference> callback) {
        final BeanList<WidgetPreference> beanList = bindBean(WidgetPreference.class, element,
                callback);

        bindString(element, NAME_TAG, beanList, "name");
        bindString(element, TYPE_TAG, beanList, "type");
        bindString(element, VALUE_TAG, beanList, "value");
        // Items are bound only at ListItems/ListItem directly below this element.
        Element listItems = element.getChild(LIST_ITEMS_TAG);
        Element listItem = listItems.getChild(LIST_ITEM_TAG);
        ListItem.bindFields(listItem, new ElementCallback<ListItem>() {
            @Override
            public void onParsed(ListItem bean) {
                beanList.head().listItems.add(bean);
            }

            @Override
            public void onStart(ListItem bean, Attributes attrs) {
                // getValue returns null when the attribute is missing, and parseBoolean turns that
                // into false.
                bean.selected = Boolean.parseBoolean(attrs.getValue(SELECTED_ATTR));
            }
        });

        return beanList;
    }

    /**
     * Returns the display name of the first item whose value matches, or null when none matches or
     * the list is null; this.value plays no part.
     */
    public String getDisplayName(String actualValue) {
        if (listItems != null) {
            for (ListItem item : listItems) {
                if (item.value.equals(actualValue)) {
                    return item.displayName;
                }
            }
        }
        return null;
    }

    public void selectValue(String val) {
        value = val;
        if (listItems != null) {
            for (ListItem item : listItems) {
                // Exactly the items whose value equals val end up selected, so the flags agree
                // with what writeListItems would emit.
                item.selected = item.value.equals(val);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: name, type, value, item count, then one String[] per item; two items give six
        // slots, with their arrays at 4 and 5.
        ArrayList<Object> arr = new ArrayList<Object>();
        arr.add(this.name);
        arr.add(this.type);
        arr.add(this.value);
        int size = this.listItems.size();
        arr.add(size);
        for (int i = 0; i < listItems.size(); i++) {
            arr.add(listItems.get(i).toStringArray());
        }
        dest.writeArray(arr.toArray(new Object[arr.size()]));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public WidgetPreference(Parcel source) {
        Object[] arr = source.readArray(getClass().getClassLoader());
        this.name = (String) arr[0];
        this.type = (String) arr[1];
        this.value = (String) arr[2];
        this.listItems = new ArrayList<ListItem>();
        // The count in slot 3 says how many String[] slots follow from slot 4 on, and each one
        // becomes a ListItem through its array constructor.
        int listItemsCount = (Integer) arr[3];
        int stringArrayIndex = 4;
        for (int i = 0; i < listItemsCount; i++) {
            this.listItems.add(new ListItem((String[]) arr[stringArrayIndex]));
            stringArrayIndex += 1;
        }
    }
}
