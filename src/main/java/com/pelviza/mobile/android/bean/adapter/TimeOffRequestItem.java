/*
 * Represents a time-off request subtype as a selectable request parameter. Its pay code, comment
 * ID and active state are read from the subtype's parameter list rather than from its own fields.
 * Each lookup scans subType.parameters in order and takes the first parameter that matches a fixed
 * set of constants. createItem wraps the plain string ID in an IdValue, and getId unwraps it
 * again.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.request.RequestSubTypeWithPayCodes;
import com.pelviza.mobile.android.bean.xml.request.RequestParameter;
import com.pelviza.mobile.android.bean.xml.request.TimeOffParameter;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType;

import java.util.List;

/**
 * getName and getCommentId are read from the subtype's parameters, not from the item's own name.
 */
public class TimeOffRequestItem extends RequestSubTypeWithPayCodes implements RequestParameter
{
    public TimeOffRequestItem()
    {
    }

    public TimeOffRequestItem( final IdValue id, final String name )
    {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getLabel()
    {
        return this.name;
    }

    @Override
    public TimeOffType getSubType()
    {
        // The request type comes from the nested subType, so subType must be set before this is
        // called.
        return this.subType.requestType;
    }

    @Override
    public int getKind()
    {
        // Always 1, whatever the subtype.
        return 1;
    }

    /**
     * @see com.pelviza.mobile.android.bean.xml.request.RequestParameter#getName()
     *      {@inheritDoc}
     */
    @Override
    public String getName()
    {
        final List< TimeOffParameter > parms = this.subType.parameters;
        if (parms != null && !parms.isEmpty())
        {
            for (TimeOffParameter parm : this.subType.parameters)
            {
                // Any of the three pay code constants matches; the first matching parameter in
                // list order wins, so its value is returned even if a later one also matches.
                if (TimeOffParameter.TIME_OFF_PAYCODE.equals( parm )
                        || TimeOffParameter.TIME_OFF_HOURS_PAYCODE.equals( parm )
                        || TimeOffParameter.GLOBAL_TIME_OFF_PAYCODE.equals( parm ))
                {
                    return parm.value;
                }
            }
        }

        // Null when the list is null, empty, or holds none of the pay code parameters.
        return null;
    }

    /**
     * @see com.pelviza.mobile.android.bean.xml.request.RequestParameter#getCommentId()
     *      {@inheritDoc}
     */
    @Override
    public String getCommentId()
    {
        final List< TimeOffParameter > parms = this.subType.parameters;
        if (parms != null && !parms.isEmpty())
        {
            for (TimeOffParameter parm : this.subType.parameters)
            {
                // Same scan as getName, but against the three comment parameter constants.
                if (TimeOffParameter.TIME_OFF_COMMENT.equals( parm )
                        || TimeOffParameter.TIME_OFF_HOURS_COMMENT.equals( parm )
                        || TimeOffParameter.GLOBAL_TIME_OFF_COMMENT.equals( parm ))
                {
                    return parm.value;
                }
            }
        }

        return null;
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem#getId()
     *      {@inheritDoc}
     */
    @Override
    public String getId()
    {
        return this.id.value;
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem#createItem(java.lang.String,
     *      java.lang.String)
     *      {@inheritDoc}
     */
    @Override
    public LazySpinnerAdapter.SpinnerItem createItem( final String id, final String name )
    {
        // The string ID is wrapped in a new IdValue; getId reads it back through id.value.
        return new TimeOffRequestItem( new IdValue( id ), name );
    }

    /**
     * Returns the value of the GLOBAL Time Off display parameter, or true if it is absent.
     */
    @Override
    public boolean isActive()
    {
        // Boolean.valueOf yields true only for "true" in any case, so "TRUE" gives true and "yes"
        // gives false. Missing parameters, as in getName, leave the default.
        Boolean active = true;

        List< TimeOffParameter > parms = subType.parameters;

        if (parms != null)
        {
            for (TimeOffParameter parm : parms)
            {
                if (TimeOffParameter.GLOBAL_TIME_OFF_DISPLAY_PAYCODE.equals( parm ))
                {
                    active = Boolean.valueOf( parm.value );
                    // Stops at the first display parameter, so a later duplicate cannot change the
                    // result.
                    break;
                }
            }
        }

        // The Boolean unboxes to the primitive return value; it cannot be null because
        // Boolean.valueOf never returns null.
        return active;
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem#setName(java.lang.String)
     *      {@inheritDoc}
     */
    @Override
    public void setName( final String name )
    {
        this.name = name;
    }
}
