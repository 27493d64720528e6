/*
 * Maps each known row attribute name to a converter that turns its raw string into a typed value.
 * Each Name constant holds one GenieType whose valueOf does the work: strings pass through,
 * booleans use Boolean.valueOf, integers use Formatting.asInt with 0 as fallback, and pay-code
 * totals use PayCodeTotal.getPCTotal.
 */
package com.pelviza.mobile.android.bean.xml.genie;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.PayCodeTotal;

public abstract class GenieType<T>
{   
    public enum Name
    {
        EXCUSED_ABSENCE_COUNTER(new GenieInteger()),
        UNEXCUSED_ABSENCE_COUNTER(new GenieInteger()),
        EMPLOYEE_ID(new GenieString()),
        EMPLOYEE_NAME(new GenieString()),
        EMPLOYEE_APPROVAL(new GenieInteger()),
        MANAGER_APPROVAL(new GenieInteger()),
        SIGNED_OFF(new GenieBoolean()),
        GENERAL_EXCEPTION(new GenieBoolean()),
        GENERAL_UNMARKED_EXCEPTION(new GenieBoolean()),
        EXECUSED_ABSENCE_COUNTER(new GenieInteger()),
        UNEXECUSED_ABSENCE_COUNTER(new GenieInteger()),
        PAY_CODE_TOTAL(new GeniePCTotal()),
        /**
         * UNKNOWN uses the string converter, so a row whose name matched no constant still yields
         * its raw text.
         */
        UNKNOWN(new GenieString());

        GenieType<?> type;

        private Name(GenieType<?> type)
        {
            this.type = type;
        }
    }

    public abstract T valueOf(String rawValue);

    protected GenieType() { }

    //****************
    // Generic stuffs
    //****************

    private static final class GenieString extends GenieType<String>
    { @Override public String valueOf(String rawValue) { return rawValue; }  }

    private static final class GenieBoolean extends GenieType<Boolean>
    { @Override public Boolean valueOf(String rawValue) { return Boolean.valueOf(rawValue); } }

    private static final class GenieInteger extends GenieType<Integer>
    { @Override public Integer valueOf(String rawValue) { return Formatting.asInt(rawValue, 0); } }

    private static final class GeniePCTotal extends GenieType<PayCodeTotal<?>>
    { @Override public PayCodeTotal<?> valueOf(String rawValue) { return PayCodeTotal.getPCTotal(rawValue); } }
}
