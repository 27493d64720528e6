package com.pelviza.mobile.android.bean.xml.genie;

import android.sax.Element;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.xml.sax.Attributes;

public class GenieDataRowValue extends XmlBean
{
    public enum Xml
    {
        GenieDataRowValue;
    }

    /**
     * Matches a digit, then whitespace, then a parenthesised part captured as group 1. For
     * example, "2 (pending)" yields "pending".
     */
    public static final String REGEX_MANAGER_PARTIALLY_APPROVED_VALUE = "\\d\\s+\\((.+?)\\)";

    public GenieType.Name name;
    public Object value;
    private String xmlValue;

    public static Context<GenieDataRowValue> pullXML(Element parent, StartEndListener<GenieDataRowValue> listener)
    {
        return createContext(GenieDataRowValue.class, parent, listener);
    }

    @Override
    protected void assignAttributes(Attributes attributes)
    {
        try
        {
            // A missing name makes trim throw, and an unrecognised name makes valueOf throw. Both
            // cases map to UNKNOWN, whose converter returns the raw string unchanged.
            name = GenieType.Name.valueOf(attributes.getValue("name").trim());
        }
        catch (Exception e)
        {
            name = GenieType.Name.UNKNOWN;
        }

        xmlValue = attributes.getValue("value");
    }

    /**
     * DON'T USE UNLESS YOU KNOW WHAT YOU'RE DOING.
     *
     * @return the raw "value" attribute as read from the xml.
     */
    public String getXmlValue()
    {
        return xmlValue;
    }

    /**
     * @return The raw value converted by the type of this value's name.
     */
    public Object getValue()
    {
        if (value == null)
        {
            // The value is converted once and then cached. xmlValue must be non-null here because
            // it is trimmed. A conversion that returns null is repeated on every call.
            value = name.type.valueOf(xmlValue.trim());
        }
        return value;
    }
}
