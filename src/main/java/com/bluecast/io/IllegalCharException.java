/*
 * Character-conversion error carrying a message, with protected line and column positions.
 */
package com.bluecast.io;

import java.io.CharConversionException;

public class IllegalCharException extends CharConversionException {

    /**
     * The constructor shown leaves line and column at zero.
     */
    protected int line;
    
    protected int column;

    /**
     * @param s
     *            the error string.
     */
    public IllegalCharException (String s) {
        super(s);
    }
}
