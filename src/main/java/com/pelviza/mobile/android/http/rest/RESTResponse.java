package com.pelviza.mobile.android.http.rest;

import android.content.Context;
import android.os.Bundle;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.xml.ErrorResponse;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.engine.application.DecodeRepresentation;
import org.restlet.engine.io.IoUtils;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * A response to a {@link RestRequest}.
 * <p>A {@link RESTResponse}'s {@link Representation} may not be the same instance as the one received from RESTLET, 
 * 		if a conversion is needed (e.g. if text-reading has been need such as when debugging). 
 * 		To be certain that a {@link RESTResponse}'s {@link Representation} is a {@link StringRepresentation} then 
 * 		call {@link #readText()}  
 */
public class RESTResponse {
    /** The Restlet status of this response object. this is null if the request was unsuccessful. */
    public Status status;
    /** The Restlet media-type of this response object. */
    public final MediaType mediaType;
    /**
     * May be replaced by readText with a StringRepresentation, so callers should fetch it through
     * getRepresentation each time rather than hold on to it.
     */
    private Representation representation;
    /** The original request object used to create this response. */
    public final RestRequest request;
    /**
     * Package-private; ActivityResponseListener copies it onto the response intent.
     */
    Bundle extras;
    private String ref = null;
    private String uri = null;
    
    /** Creates an instance. */
    public RESTResponse(Status status, MediaType mediaType, Representation representation, RestRequest request) {
        super();
        this.status = status;
        this.mediaType = mediaType;
        // A non-null representation is wrapped so encoded bodies are decoded when read; null stays
        // null. passThrough returns its argument unchanged.
        this.representation = passThrough(representation==null ? null :  new DecodingRepresentation(representation));
        this.request = request;
        ref = null;
        uri = null;
    }
    
    /**
     * While decoding, the reader is built over this class's buffered stream with the
     * representation's character set instead of the base reader.
     */
    private static class DecodingRepresentation extends DecodeRepresentation {

        public DecodingRepresentation(Representation original) {
            super(original);
        }
        
        @Override
        public Reader getReader() throws IOException {
            if (isDecoding()) {
                final InputStream stream = getStream();
                return IoUtils.getReader(stream, getCharacterSet());
            }
            return super.getReader();
        }
        
        @Override
        public InputStream getStream() throws IOException {
            final InputStream stream = super.getStream();
            if (isDecoding()) {
                // Uses a 32768-byte (32 KB) buffer for decoded content.
                return new BufferedInputStream(stream, 32768);
            }
            return stream;
        }
    }
    
    /** Handy method to quick output a kronos error from a {@link Representation}.*/ 
    public ErrorResponse parseBean(Context context) {
        // One-element array, so the anonymous callback can store the parsed value; captured locals
        // must be final.
        final ErrorResponse[] holder = new ErrorResponse[1];
        // Read the body as text first, so it can be parsed as XML and still serve as a plain message.
        readText();
        
        if(this.representation != null) {
            // Parse the response
            RootElement root = new RootElement(ErrorResponse.ErrorType.error.name());

            // Build the parsers
            ErrorResponse.bindError(root, new XmlBean.ElementCallback<ErrorResponse>() {
                @Override
                public void onParsed(ErrorResponse value) {
                    holder[0] = value;
                }
            });

            try {
                BaseBean.parseXmlRepresentation(context, root, representation, null);
                // Falls back to the text below if no error element was parsed.
                if(holder[0] != null) {
                    return holder[0];
                }
            }catch(Throwable ex) {
                //DONT throw exceptions, log and fall back to the text
                AppLog.errorWithCause("UKGMobile", "Unexcpected 500 content.", ex);
                // Every Throwable, including parse errors, falls through to the text below so
                // callers never see an exception.
            }
        }
        
        // Try to check read the Representation as text and return a message (null otherwise).
        // An XML body other than an error element still gives null, so callers can parse it otherwise.
        String text = readText();
        if(text != null && text.length() > 0 && !text.trim().startsWith("<")) {
            ErrorResponse result = new ErrorResponse();
            result.errorMessage = text;
            return result;
        }
        
        return null;
    }
        
    public String getRef() {
        return this.ref;
    }
    
    public String getUri() {
        return this.uri;
    }
    
    /** Returns any response representation that the server may return. This is null if there is no data. */
    public Representation getRepresentation() {
        return representation;
    }
    
    /**
     * Reads and returns this response's representation as a {@link String}.
     * If the response's {@link #representation} is a {@link StringRepresentation}, then its text is simply returned 
     * 		with no modification.
     * Otherwise, {@link #representation} is replaced with a {@link StringRepresentation} after (presumably)
     * 		reading it as text.   
     * 
     * @return This response as a string or null if {@link #representation} is null or an error occurs.
     */
    public String readText() {
        // After the first non-string read, the representation is swapped for a
        // StringRepresentation holding the same text and media type. Later reads then return that
        // text instead of reading the stream again. On any exception it returns null and the
        // representation is left unchanged.
        if(this.representation == null) {
            return null;
        } else {
            try {
                if(this.representation instanceof StringRepresentation) {
                    return this.representation.getText();
                } else {
                    MediaType mediaType = this.representation.getMediaType();
                    String text = this.representation.getText();
                    this.representation = new StringRepresentation(text, mediaType);
                    return text;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }
    
    /** Same as {@link #readText()}. */
    public String getText() {
        return readText();
    }

    /** Same as {@link #readText()}. */
    public String getBody() {
        return readText();
    }

    /** Same as {@link #getRepresentation()}. */
    public Representation getContent() {
        return representation;
    }

    /** Same as {@link #getRepresentation()}. */
    public Representation _getRepresentation() {
        return representation;
    }

    /** The server's error reply read as by {@link #parseBean(Context)}, or null. */
    public com.pelviza.mobile.android.bean.xml.Error get500Error(Context context) {
        final ErrorResponse parsed = parseBean(context);
        if (parsed == null) {
            return null;
        }
        final com.pelviza.mobile.android.bean.xml.Error error = new com.pelviza.mobile.android.bean.xml.Error();
        error.errorCode = parsed.errorCode;
        error.errorMessage = parsed.errorMessage;
        error.exceptionClass = parsed.exceptionClass;
        return error;
    }
    
    /** Returns any wrapped native objects or what not that the original request may have wanted to get tucked away in here.  */
    public Bundle getExtras() {
        return extras;
    }
    
    /** Returns true if the response has no Status. */
    public boolean hasNoStatus() {
        return this.status == null;
    }
    
    /**
     * Errors while releasing are logged, not thrown. The field is not cleared.
     */
    public void release() {
        if(this.representation != null) {
            try{ this.representation.release();}catch(Exception ex){AppLog.errorWithCause("UKGMobile", "Problem releasing response-representation.", ex);}
        }
    }
    
    public void setRef(String ref) {
        this.ref = ref;
    }
    
    public void setUri(String uri) {
        this.uri = uri; 
    }
    
    private static Representation passThrough(Representation representation) {
        return representation;
    }
}
