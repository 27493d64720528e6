package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.Formatting;

/** Describes an error that has occurred on the server.
 * 
 */
public class Error extends ErrorResponse {

    public static enum Xml {
        error
    }

    public static Context<Error> pullXML(Element baseErr, StartEndListener<Error> listener) {

        final Context<Error> context = createContext(Error.class, baseErr, listener);

        baseErr.getChild("errorCode").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
        		// The text is trimmed before conversion, and 0 is passed as the fallback value.
        		context.currentContext().errorCode = Formatting.asInt(body.trim(), 0);
            }
        });

        baseErr.getChild("errorMessage").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
        		context.currentContext().errorMessage = body;
            }
        });

        baseErr.getChild("exceptionClass").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
        		context.currentContext().exceptionClass = body;
            }
        });

    	return context;
    }

    /**
     * Indicates that the user must be returned to the home screen. Happens when the token has expired.
     * 
     * @return true if the user should be returned to the home screen, false otherwise
     */
    public boolean mustGoHome() {
        // Both conditions must hold. For example, code 100 with exceptionClass
        // "InvalidTokenException" returns true, while code 100 with a null class returns false.
        return errorCode == 100 && exceptionClass != null && exceptionClass.endsWith("TokenException");
    }
}
