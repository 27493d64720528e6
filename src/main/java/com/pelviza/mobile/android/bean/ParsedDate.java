/*
 * A Date holding the instant parsed from a non-compact date-time string by DateTimeFormatHelper.
 */
package com.pelviza.mobile.android.bean;

import java.util.Date;

public class ParsedDate extends Date
{
    private static final long serialVersionUID = -8215290724065689628L;
    
    public ParsedDate(String input)
    {
        super(DateTimeFormatHelper.parseDateTime(input, false).toDate().getTime());
    }

}
