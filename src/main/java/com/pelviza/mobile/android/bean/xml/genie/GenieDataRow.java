/*
 * Represents one data row of a Genie result read from XML: bind defers entirely to bindBean, and
 * applyAttributes copies the employeeId attribute. The nested enums chain row set to value set to
 * GenieDataValue.GenieValueType, naming the levels beneath a row.
 */
package com.pelviza.mobile.android.bean.xml.genie;

import android.sax.Element;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.List;

import org.xml.sax.Attributes;

public class GenieDataRow extends XmlBean {

    public enum GenieDataRowSet {

        GenieDataRow;

        public final GenieValueSet valueSet = GenieValueSet.values;

        public enum GenieValueSet {

            values;

            public final GenieDataValue.GenieValueType rowValue = GenieDataValue.GenieValueType.GenieDataRowValue;

        }

    }

    public String employeeId; // attribute
    public List<GenieDataValue> values;

    public static BeanList<GenieDataRow> bind(Element element, final ElementCallback<GenieDataRow> callback) {
        return bindBean(GenieDataRow.class, element, callback);
    }

    @Override
    protected void applyAttributes(Attributes attrs) {
        // SAX Attributes.getValue returns null when the attribute is absent, so employeeId can be
        // null.
        this.employeeId = attrs.getValue("employeeId");
    }
}
