/*
 * Unchecked exception for XML failures, with the four standard constructors and a public xml field
 * that none of them set.
 */
package com.pelviza.mobile.android.bean.xml;

public class InvalidXmlException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public String xml;
    public InvalidXmlException() {}
    public InvalidXmlException( String msg ) { super( msg ); }
    public InvalidXmlException( Throwable t ) { super( t ); }
    public InvalidXmlException( String msg, Throwable t ) { super( msg, t ); }
}
