/*
 * Holds one id/name/path record and moves it three ways: bindElements wires SAX listeners that
 * build records from XML, writeElement writes one back as XML, and the Parcelable pair flattens it
 * to and from a three-slot object array. Parsing relies on bindBean pushing a fresh record when
 * the enclosing element starts, so the child listeners fill whichever record is at the head of the
 * returned list.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import org.xmlpull.v1.XmlSerializer;

public class PathEntry extends XmlBean implements Parcelable {

    static final String NAME_TAG = "name";
    static final String PATH_TAG = "path";
    public IdValue id;
    public String name;
    public String path;

    public PathEntry(Parcel source) {
        // Slots are read by position in the order writeToParcel writes them (id, name, path), and
        // the class loader is handed to readArray for recreating the stored objects.
        Object[] array = source.readArray(this.getClass().getClassLoader());

        this.id = (IdValue) array[0];
        this.name = (String) array[1];
        this.path = (String) array[2];
    }

    public static BeanList<PathEntry> bindElements(Element entry,
            final ElementCallback<PathEntry> callback) {

        final BeanList<PathEntry> beanList = bindBean(PathEntry.class, entry, callback);

        // Each child listener writes into head(), the record pushed when the enclosing entry
        // element started; the children end before that element does, so the record is still on
        // top.
        IdValue.bindIdValue(entry.getChild("id"),
                new ElementCallback<IdValue>() {
                    @Override
                    public void onParsed(IdValue bean) {
                        beanList.head().id = bean;
                    }
                });

        entry.getChild(NAME_TAG).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                beanList.head().name = body;
            }
        });

        entry.getChild(PATH_TAG).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                beanList.head().path = body;
            }
        });

        return beanList;
    }

    /**
     * Opens the element named by elem and writes only the non-null children, so a record whose
     * three fields are all null becomes an empty element.
     */
    public void writeElement(XmlSerializer xs, String elem) throws Exception {
        xs.startTag(null, elem);
        if (id != null) {
            xs.startTag(null, "id");
            id.serialize(xs);
            xs.endTag(null, "id");
        }
        if (name != null) {
            xs.startTag(null, NAME_TAG);
            xs.text(name);
            xs.endTag(null, NAME_TAG);
        }

        if (path != null) {
            xs.startTag(null, PATH_TAG);
            xs.text(path);
            xs.endTag(null, PATH_TAG);
        }
        xs.endTag(null, elem);
    }

    public enum EntryType {
        Job
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(new Object[] {
                this.id,
                this.name,
                this.path });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PathEntry> CREATOR = new Creator<PathEntry>() {

        @Override
        public PathEntry createFromParcel(Parcel source) {
            return new PathEntry(source);
        }

        @Override
        public PathEntry[] newArray(int size) {
            return new PathEntry[size];
        }
    };

    /**
     * The no-arg constructor is needed because bindBean creates each parsed record through
     * klass.newInstance().
     */
    public PathEntry() {
    }
}
