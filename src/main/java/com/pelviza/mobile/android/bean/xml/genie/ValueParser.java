/*
 * Converts the raw string of a Genie value into a typed object. Each GenieField constant owns one
 * parser instance. GenieDataValue resolves its name attribute to a constant and calls that
 * constant's parser on the trimmed value. Private subclasses handle integers, booleans, strings
 * and pay amounts, so a new field needs both a constant and a parser for its type.
 */
package com.pelviza.mobile.android.bean.xml.genie;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.PayAmount;

public abstract class ValueParser<T> {

    public abstract T parse(String str);

    private static final class IntegerParser  extends ValueParser<Integer> {
        @Override public Integer  parse(String str) { return DateTimeFormatHelper.parseIntOr(str, 0); }
    }

    private static final class BooleanParser  extends ValueParser<Boolean> {
        /**
         * Boolean.valueOf is true only for "true" in any letter case; "1" or "yes" give false.
         */
        @Override public Boolean  parse(String str) { return Boolean.valueOf(str); }
    }

    private static final class StringParser   extends ValueParser<String>  {
        @Override public String   parse(String str) { return str; }
    }

    private static final class WrapperParser  extends ValueParser<PayAmount<?>> {
        @Override public PayAmount<?> parse(String str) { return PayAmount.fromText(str); }
    }

    public static enum GenieField {
        EXCUSED_ABSENCE_COUNTER         (new IntegerParser() ),
        UNEXCUSED_ABSENCE_COUNTER       (new IntegerParser() ),
        EMPLOYEE_ID                     (new StringParser() ),
        EMPLOYEE_NAME                   (new StringParser() ),
        EMPLOYEE_APPROVAL               (new IntegerParser() ),
        MANAGER_APPROVAL                (new IntegerParser() ),
        SIGNED_OFF                      (new BooleanParser() ),
        GENERAL_EXCEPTION               (new BooleanParser() ),
        GENERAL_UNMARKED_EXCEPTION      (new BooleanParser() ),
        EXECUSED_ABSENCE_COUNTER        (new IntegerParser() ),
        UNEXECUSED_ABSENCE_COUNTER      (new IntegerParser() ),
        PAY_CODE_TOTAL                  (new WrapperParser() ),
        /**
         * Unrecognized names map here, so their text comes back unchanged.
         */
        UNKNOWN                         (new StringParser() ),
        ;

        /**
         * Package-private, so GenieDataValue in the same package can call it.
         */
        ValueParser<?> parser;

        private GenieField(ValueParser<?> parser) {
            this.parser = parser;
        }
    }

    protected ValueParser() {
    }

}
