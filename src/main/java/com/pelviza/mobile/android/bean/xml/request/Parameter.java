package com.pelviza.mobile.android.bean.xml.request;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.XmlBean;

/**
 * Parameter Bean to handle the User Preference on the server. Currently limited
 * to time off fields.
 * 
 */
public class Parameter extends XmlBean
{
    public IdValue parameterId;
    public SymbolicId symbolicId;
    public String value;

    /**
     * Pull XML for parameter
     * 
     * @param parent
     * @param listener
     * @return
     */
    public static Context<Parameter> pullXML(Element parent, final StartEndListener<Parameter> listener)
    {
        // Reads parameterId, symbolicId and value under parent. Any missing element leaves its
        // field null.
        final Context<Parameter> context = createContext(Parameter.class, parent, listener);

        // ID
        IdValue.bindIdValue(parent.getChild("parameterId"), new StartEndListener<IdValue>(){

            @Override
            public void end(IdValue currentContext)
            {
                context.currentContext().parameterId = currentContext;
            }});

        // Symbolic ID
        parent.getChild("symbolicId").setEndTextElementListener(new EndTextElementListener()
        {

            @Override
            public void end(String body)
            {
                // An unrecognized or blank symbolicId leaves the field null instead of failing the
                // parse.
                SymbolicId value = null;
                try
                {
                    value = SymbolicId.valueOf(body.trim());
                }
                catch (Exception e)
                {
                    value = null;
                }
                context.currentContext().symbolicId = value;
            }
        });

        // Value
        parent.getChild("value").setEndTextElementListener(new EndTextElementListener()
        {

            @Override
            public void end(String body)
            {
                // Stored as received, without trimming.
                context.currentContext().value = body;
            }
        });

        return context;
    }

    /**
     * SymbolicId enum for Time Off Parameters
     * 
     */
    public static enum SymbolicId
    {
        // Time Off paycode
        TIME_OFF_PAYCODE,

        // Time Off Hours paycode
        TIME_OFF_HOURS_PAYCODE,

        // Global Time Off paycode
        GLOBAL_TIME_OFF_PAYCODE,

        // Comment
        TIME_OFF_COMMENT,

        // Time Off Hours comment
        TIME_OFF_HOURS_COMMENT,

        // Global Time Off comment
        GLOBAL_TIME_OFF_COMMENT,
        
        // Global Time Off paycode display
        GLOBAL_TIME_OFF_DISPLAY_PAYCODE,
        
    }

    public static enum Xml
    {
        /**
         * Root tag name for a parameter element.
         */
        Parameter
    }

    // Time Off parameter
    public static final Parameter TIME_OFF_PAYCODE = new Parameter(SymbolicId.TIME_OFF_PAYCODE);

    // Time Off Hours parameter
    public static final Parameter TIME_OFF_HOURS_PAYCODE = new Parameter(SymbolicId.TIME_OFF_HOURS_PAYCODE);

    // Global Time Off
    public static final Parameter GLOBAL_TIME_OFF_PAYCODE = new Parameter(SymbolicId.GLOBAL_TIME_OFF_PAYCODE);

    // Time Off Comment
    public static final Parameter TIME_OFF_COMMENT = new Parameter(SymbolicId.TIME_OFF_COMMENT);

    // Time Off Hours Comment
    public static final Parameter TIME_OFF_HOURS_COMMENT = new Parameter(SymbolicId.TIME_OFF_HOURS_COMMENT);

    // Global Time Off Comment
    public static final Parameter GLOBAL_TIME_OFF_COMMENT = new Parameter(SymbolicId.GLOBAL_TIME_OFF_COMMENT);
    
    /**
     * Like the constants above, this one carries only a symbolicId, so it equals any parsed
     * parameter with that symbolicId.
     */
    public static final Parameter GLOBAL_TIME_OFF_DISPLAY_PAYCODE = new Parameter(SymbolicId.GLOBAL_TIME_OFF_DISPLAY_PAYCODE);
    
    public Parameter()
    {
        // Empty public constructor
    }

    // Constructor to assign SymbolicID
    public Parameter(SymbolicId symbolicId)
    {
        this.symbolicId = symbolicId;
    }

    /**
     * @see {@link XmlBean#equals(Object)}. Default to Symbolic ID match.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Only symbolicId is compared; parameterId and value are ignored. A parsed Parameter
        // therefore equals the static constant with the same symbolicId.
        boolean match = false;
        if (obj != null && obj instanceof Parameter)
        {
            return this.symbolicId == ((Parameter) obj).symbolicId;
        }
        return match;
    }

    /**
     * @see {@link XmlBean#hashCode}
     */
    @Override
    public int hashCode()
    {
        return symbolicId == null ? 0 : symbolicId.hashCode();
    }

}
