/*
 * Serves REST requests from unpacked demo files instead of the network. The constructor splits
 * query text into queryParams; execute turns the path, selected query values and HTTP method into
 * a file name, and createRepresentation unpacks the demo archive if needed, finds that file under
 * the app's file directory and wraps it as the response body. A POST with no file of its own falls
 * back to the GET file. Any failure yields a response with STATUS_USER_CANCELLED_AUTH and an empty
 * body rather than an exception.
 */
package com.pelviza.mobile.android.http.rest;

import android.content.Context;

import com.pelviza.mobile.android.bean.xml.Comment;
import com.pelviza.mobile.android.bean.xml.TimeFrame;
import com.pelviza.mobile.android.file.KronosFileUtils;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.preferences.ModuleContextParameters;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.FileRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * A request that reads its response from the unpacked demo files instead of
 * the network.
 */
public class FileRequest extends RestRequest { 

    public static String Logon_File_Name = "http%3A%2F%2Flocalhost%2Fwfc%2Fbridge%2Frest%2Flogon-POST.xml";

    protected FileRequest(Method method, String uri, final Object entity,
            final List<String> cookies, Map<String, Object> queryParams) {

        this(method, uri, entity, cookies, queryParams,
                MediaType.APPLICATION_XML);
    }

    protected FileRequest(Method method, String uri, final Object entity,
            final List<String> cookies, Map<String, Object> queryParams,
            MediaType contentType) {

        super(method, uri, entity, cookies, queryParams, contentType);

        int index;
        // Query text is split out only when no queryParams were given. A pair without a value
        // gets an empty value. Values stay URL-encoded, and "a=b=c" keeps only "b".
        if ((index = uri.indexOf("?")) != -1 && queryParams == null ) {
            // Example: "x/y?personId=5&trx" with no queryParams leaves uri "x/y" and queryParams
            // {personId="5", trx=""}. When queryParams is given, the query part stays in uri, and
            // makeFileRequestURI drops it later.
            String querystr = uri.substring(index + 1);
            String uristr = uri.substring(0, index);
            Map<String, Object> qp = new HashMap<String, Object>();
            String[] params = querystr.split("&");
            for (String param : params) {
                String[] nameval = param.split("=");
                qp.put(nameval[0], nameval.length > 1 ? nameval[1] : "");
            }
            this.uri = uristr;
            this.queryParams = qp;
        }
    }

    @Override
    protected RESTResponse execute(Context ctx) {
        // A null uri gives a null response, not an error response.
        if (uri == null) {
            return null;
        }
        Status resstatus = Status.SUCCESS_OK;
        RESTResponse response = null;
        String furl = makeFileRequestURI(uri, method.getName());
        AppLog.info("KronosMobile", "FileRequest: file uri=" + furl);
        
        try {
            Representation representation = createRepresentation(ctx, furl);
            
            response = new RESTResponse(resstatus,
                    representation.getMediaType(),
                    representation, this);
            RestRequestFactory2.getClientConfig(ctx);
        }

        catch (Throwable t) {
            // Every failure, including a missing demo file or a failed unpack, is reported with
            // this status and, below, an empty string body.
            resstatus = RESTResponseHandler.STATUS_USER_CANCELLED_AUTH;
        }
        if(response != null)
        {
            return response;
        }
        return new RESTResponse(resstatus, null, new StringRepresentation(""), this);
    }
    
    /**
     * Reads the demo file for the given file uri and creates a file
     * representation of it.
     * 
     * @param ctx
     * @param furl
     * @return
     * @throws Exception
     */
    protected Representation createRepresentation(Context ctx, String furl) throws Exception {
        if(!checkAndOpenDemoZipFile(ctx)){
            throw new Exception("Unable to read file for Demo");
        }
        // The built name is URL-encoded whole, slashes and colon included, to get a single file
        // name.
        File file = KronosFileUtils.getFileFromFileDir(ctx, URLEncoder.encode(furl,"UTF-8"));
        // file format 
        // uri-person-timeFrame-transaction-command.xml
        if((file == null || !file.exists())&& method == Method.POST) {
            // A POST with no file of its own reuses the file for the same uri made with the GET
            // suffix, e.g. "...-POST.xml" falls back to "...-GET.xml".
            furl = makeFileRequestURI(uri, Method.GET.getName());
            file = KronosFileUtils.getFileFromFileDir(ctx, URLEncoder.encode(furl,"UTF-8"));
        }
        if(file==null || !file.exists()) {
            throw new Exception("Unable to read file for Demo, uri = "+furl);
        }
        // mediaType comes from RestRequest, not from the file contents.
        return new FileRepresentation(file, mediaType);
    }
    
    private String makeFileRequestURI(String requestUri, String cmdname) {
        int index = requestUri.indexOf('?');
        
        StringBuffer fileUri = new StringBuffer();
        if(index > -1) {
            fileUri.append(requestUri.substring(0, index));
        } else {
            fileUri.append(requestUri);
        }
        if(queryParams != null) {
            if(queryParams.containsKey("personId")) {
                fileUri.append("-");
                fileUri.append(queryParams.get("personId"));
            }
            if(queryParams.containsKey("timeFrameId")) {
                fileUri.append("-");
                // Any timeFrameId value maps to the CURRENTPAY segment, so every time frame reads
                // the same file.
                fileUri.append(TimeFrame.RestID.CURRENTPAY);
            }
            if(queryParams.containsKey("trx")) {
                fileUri.append("-");
                fileUri.append(queryParams.get("trx"));
            }
            if(queryParams.containsKey("category")) {
            	Object kind = queryParams.get("category");
            	String s_kind;
            	// category may be a Comment.CommentType, which uses name(), or a String. A null category
            	// still adds an empty "-" segment.
            	if(kind instanceof Comment.CommentType)
            		s_kind = ((Comment.CommentType)kind).name();
            	else
            		s_kind = ((String)kind);
                fileUri.append("-");
                fileUri.append((s_kind==null)?"":s_kind);
            }
        }
        
        // all facps requests share a single demo file
        if(fileUri.toString().startsWith("http://localhost/wfc/bridge/facp/rest/1.0/facps")){
        	// Replacing the buffer also drops segments already appended, e.g. ".../facps/12" with
        	// personId=7 becomes ".../facps" before the suffix.
        	fileUri = new StringBuffer("http://localhost/wfc/bridge/facp/rest/1.0/facps");
        }
        
        appendURiSuffix(fileUri, cmdname);
        return fileUri.toString();
    }

    /**
     * Overridable so subclasses can change the '-method.xml' ending; suffix is the method name
     * passed in.
     */
    protected void appendURiSuffix(StringBuffer uri, String suffix) {
        uri.append("-");
        uri.append(suffix);
        uri.append(".xml");
    }
    protected TimeFrame.RestID getTimeFrame(KMActivity activity)
    {
        return new ModuleContextParameters(activity).getTimeFrame();
    }
    

    private boolean checkAndOpenDemoZipFile(Context ctx) {
        // Already-unpacked files return true without checking that any file exists; otherwise the
        // result is whatever unpackZipFiles reports, or false if it throws.
        boolean pass = true;
        // we have to unzip before we can accept the file request hence the preference
        if (!KronosMobilePreferences.areDemoFilesUnpacked(ctx)) {
            try {
                pass = KronosFileUtils.unpackZipFiles(ctx, "demo.zip");
            } catch (Exception ex) {
                AppLog.errorWithCause("KronosMobile", "Could not un-pack demo files.", ex);
                pass = false;
            }
        }
        return pass;
    }
}
