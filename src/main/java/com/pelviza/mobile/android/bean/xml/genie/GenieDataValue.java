/*
 * Holds one named value of a Genie row, read from its name and value attributes. The name selects
 * a ValueParser.GenieField, whose parser turns the raw string into a typed object on the first
 * call to getParsedValue.
 */
package com.pelviza.mobile.android.bean.xml.genie;

import android.sax.Element;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.xml.sax.Attributes;

public class GenieDataValue extends XmlBean {

    /**
     * Matches one digit, whitespace, then text in parentheses, capturing that text; for "2 (abc)"
     * group 1 is "abc".
     */
    public static final String REGEX_MANAGER_PARTIALLY_APPROVED_VALUE = "\\d\\s+\\((.+?)\\)";

    public enum GenieValueType {
        GenieDataRowValue;
    }

    public ValueParser.GenieField name; // attribute
    private String xmlValue; // attribute
    public Object value;

    // The value is parsed lazily on first access and then cached.
    public Object getParsedValue() {
        // A null result from the parser is not cached, so such values are parsed again on every
        // call.
        if (value == null) {
            value = this.name.parser.parse(xmlValue.trim());
        }
        return value;
    }

    public String getXmlValue() {
        return xmlValue;
    }

    @Override
    protected void applyAttributes(Attributes attrs) {
        // Missing or unrecognized names fall back to UNKNOWN
        try {
            // Trimming lets " SIGNED_OFF " resolve, but valueOf is case-sensitive, so "signed_off"
            // falls back to UNKNOWN.
            this.name = ValueParser.GenieField.valueOf(attrs.getValue("name").trim());
        } catch (Exception e) {
            this.name = ValueParser.GenieField.UNKNOWN;
        }
        // Stored untrimmed; trimming happens only when getParsedValue parses it.
        this.xmlValue = attrs.getValue("value");
    }

    public static BeanList<GenieDataValue> bind(Element element, final ElementCallback<GenieDataValue> callback) {
        return bindBean(GenieDataValue.class, element, callback);
    }

}
