package com.pelviza.mobile.android.bean.xml.request;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

/**
 * RequestType XML structure
 * 
 */
public class RequestType extends XmlBean implements Comparable<RequestType>
{
    public enum SymbolicId
    {
        TIME_OFF, TIME_OFF_HOURS,
        GLOBAL_TIME_OFF, GLOBAL_TIME_OFF_HOURS,
        REQUEST_TO_COVER, SHIFT_SWAP, SHIFT_TO_COVER, SWAP_SHIFT, AVAILABILITY, OPEN_SHIFT, GLOBAL_OPEN_SHIFT; 
        
        private SymbolicId purpose()
        {
            switch (this)
            {
                case GLOBAL_TIME_OFF: return TIME_OFF;
                case GLOBAL_TIME_OFF_HOURS: return TIME_OFF_HOURS;
                case GLOBAL_OPEN_SHIFT: return OPEN_SHIFT;
                default: return this;
            }
        }

        /**
         * This overloads Object.equals rather than overriding it. It is chosen whenever the
         * argument's static type is SymbolicId.
         */
        public boolean equals(SymbolicId item)
        {
            boolean areEqual = false;
            if(item == null)
            {
               return areEqual;
            }
            //this does not compare exact types just the purpose of the type. 
            //a global type is treated as its non-global counterpart, e.g. TIME_OFF and GLOBAL_TIME_OFF
            areEqual = this.purpose() == item.purpose();
            return areEqual;
        }
        
    }

    public enum Xml
    {
        RequestType
    }

    public SymbolicId symbolicId;

    /**
     * Pull XML for RequestType
     * 
     * @param parent
     * @param listener
     * @return
     */
    public static Context<RequestType> pullXML(Element parent, final StartEndListener<RequestType> listener)
    {
        final Context<RequestType> context = createContext(RequestType.class, parent, listener);

        // An unrecognized name makes valueOf throw IllegalArgumentException out of this handler.
        // There is no UNKNOWN fallback as in RequestState.
        parent.getChild("symbolicId").setEndTextElementListener(new EndTextElementListener()
        {

            @Override
            public void end(String body)
            {
                // Enum for SymbolicId
                context.currentContext().symbolicId = SymbolicId.valueOf(body.trim());

            }
        });

        return context;
    }

    // Public Constructors
    // TODO: make default constructor the private one?
    public RequestType()
    {

    }

    public RequestType(SymbolicId symbolicId)
    {
        this.symbolicId = symbolicId;
    }

    /**
     * @see {@link XmlBean#equals(Object)}
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean match = false;
        if (obj != null && obj instanceof RequestType)
        {
            // The argument's static type is SymbolicId, so the purpose rule applies: TIME_OFF
            // equals GLOBAL_TIME_OFF here.
            match = this.symbolicId.equals(((RequestType) obj).symbolicId);
        }
        return match;
    }

    /**
     * @see {@link XmlBean#hashCode}
     */
    @Override
    public int hashCode()
    {
        return this.symbolicId.purpose().hashCode();
    }

    /**
     * Implementation in {@link Comparable}
     * 
     * @param another
     *            Request Type to be compared with
     * @return signed difference between the combination
     */
    @Override
    public int compareTo(RequestType another)
    {
        // Orders by the declaration order of SymbolicId.
        return this.symbolicId.compareTo(another.symbolicId);
    }

    /**
     * @return String representation
     */
    @Override
    public String toString()
    {
        return this.symbolicId.name();
    }

    // Public Static instances of Request Type
    public static RequestType TIME_OFF = new RequestType(SymbolicId.TIME_OFF);
    public static RequestType TIME_OFF_HOURS = new RequestType(SymbolicId.TIME_OFF_HOURS);

}
