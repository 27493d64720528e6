/*
 * An unchecked exception for XML handling, with the usual message and cause constructors plus a
 * public detail field that none of them sets.
 */
package com.pelviza.mobile.android.bean.xml;

public class XmlException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public String detail;

    public XmlException() {
    }

    public XmlException(String message) {
        super(message);
    }

    public XmlException(Throwable throwable) {
        super(throwable);
    }

    public XmlException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
