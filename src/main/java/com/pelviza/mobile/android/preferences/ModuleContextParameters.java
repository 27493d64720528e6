package com.pelviza.mobile.android.preferences;

import android.app.Activity;
import android.content.Context;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.bean.ModuleContext;
import com.pelviza.mobile.android.bean.xml.Error;
import com.pelviza.mobile.android.bean.xml.MobileContext;
import com.pelviza.mobile.android.bean.xml.TimeFrame;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.AbstractRESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.configuration.LazyTimeFramesLoader;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

/**
 * A helper class to get, load & save timeframe and hyperfind selections.
 */
public class ModuleContextParameters {

    /**
     * Hidden preference key used to track the user's default timeframe.
     */
    public static final String DEFAULT_TIME_FRAME_ID = "_default_time_frame_id_";

    /**
     * The calling screen. Handlers look up the top activity again when a response arrives, so
     * results can land on a different KMActivity than this one.
     */
    protected final KMActivity activity;

    // tracks whether context is supported based on the current server
    private final boolean hasContextCapabilities;

    // tracks whether ContextSupportsTargetModule is supported based on the current server
    private final boolean hasContextTargetModuleCapabilities;

    // Helper method to get the context capabilities of the current server
    public static boolean hasContextCapabilities(Context c) {
        // The capability is stored as a string. Any value other than "true" (case-insensitive)
        // counts as no context support, and so does a missing value.
        return Boolean.parseBoolean(KronosMobilePreferences.getCapability(c, "context", "false"));
    }

    // Helper method to get the ContextSupportsTargetModule capabilities of the current server
    public static boolean hasContextTargetModuleCapabilities() {
        return KronosMobilePreferences.getBooleanCapability("ContextSupportsTargetModule", false);
    }

    /**
     * @return A TimeFrame.RestID for the given timeframe id or the current pay period timeframe if it is null
     */
    private static TimeFrame.RestID getTimeFrame(Context c, String timeFrameId) {
        // A null id falls back to CURRENTPAY. Non-null ids go through LazyTimeFramesLoader.
        return timeFrameId != null ? LazyTimeFramesLoader.getRestID(c, timeFrameId) : TimeFrame.RestID.CURRENTPAY;
    }

    /**
     * Constructor
     *
     * @param act The current activity.
     */
    public ModuleContextParameters(KMActivity act) {
        activity = act;
        // Both capabilities are read once here. Later changes to the stored capabilities are not
        // seen by this instance, except in postContextParams, which rereads the target-module
        // capability.
        hasContextCapabilities = hasContextCapabilities(act);
        hasContextTargetModuleCapabilities = hasContextTargetModuleCapabilities();
    }

    /**
     * Returns whether or not the current server supports context capabilities.  For getting the timeframe
     * of the user when they are NOT connected to a server that supports context, use 'getTimeFrameWhenNoContextAvailable()'.
     */
    public boolean hasContextCapabilities() {
        return hasContextCapabilities;
    }

    /**
     * Gets the current module context settings (timeframe, hyperfind name, daterange).  If the current server
     * does not support context settings, the values saved for the current user will be returned.
     *
     * @return The current module context settings.
     */
    public ModuleContext get() {
        // Without context support, get(null) creates and stores a default, so this branch never
        // returns null. With context support the stored value is returned as is, possibly null,
        // and no load is started.
        if (!hasContextCapabilities) {
            return get(null);
        }
        Logon logonSettings = KronosMobilePreferences.getLogonSettings(activity);
        return logonSettings.contextParams;
    }

    /**
     * Gets the module context parameters saved in KronosMobilePreferences.getLogonSettings(activity).contextParams.
     * If nothing is stored, the parameters are loaded from the server when the server supports context,
     * otherwise a default module context instance is created and stored.
     *
     * @param otherHandlers list of response handlers to also include in the load - pass in null if no other handlers necessary
     *
     * @return The stored module context parameters instance, or null if nothing is stored yet and a load was started.
     */
    public ModuleContext get(List<RESTResponseHandler> otherHandlers) {
        Logon logonSettings = KronosMobilePreferences.getLogonSettings(activity);
        // On a context server this returns null while the GET is in flight. The response handler
        // later fills contextParams. Without context, the default is stored so later calls return
        // that same instance.
        if (logonSettings.contextParams == null) {
            if (hasContextCapabilities) {
                load(otherHandlers);
            } else {
                logonSettings.contextParams = getDefaultModuleContext();
            }
        }
        return logonSettings.contextParams;

    }
    
    public ModuleContext copyOfModuleContext() {
    	return new ModuleContext(get());
    }

    /**
     * Loads the current module context settings (timeframe, hyperfind name, daterange) from the server.  Note
     * that a call to this method, when user is connecting to an older server that does not support context settings,
     * will result in a no-op.
     *
     * @param otherHandlers list of response handlers to also include in the load - pass in null if no other handlers necessary
     */
    public void load(List<RESTResponseHandler> otherHandlers) {
        if (!hasContextCapabilities) {
            return;
        }
        // The context handler is created with finish and refresh off. It only stores what the
        // server returns.
        List<RESTResponseHandler> allHandlers = addToOtherHandlers(otherHandlers, getMobileContextHandler(false, false));

        // The URI comes from getContextURI() so a subclass can add a TargetModuleID query.
        RestRequestFactory2.executeXml(activity, Method.GET, getContextURI(), null, null, null, allHandlers, null);
    }

    /**
     * Posts the {@code newContext} to the server, together with an optional additional handler.
     *
     * @param newContext New context that should be saved
     * @param refreshOnSuccess whether or not activity::refresh() should be called after save succeeds.
     * @param otherHandler additional response handler - may be null
     *
     * @return the RestRequest2 instance that was used to run the server call
     */
    public RestRequest2 save(ModuleContext newContext, boolean refreshOnSuccess, RESTResponseHandler otherHandler) {
        // This overload always posts. Unlike the three-flag save, it does not check capabilities
        // and does not skip saves that equal the current context. The context handler goes first,
        // so the response is stored before otherHandler runs.
        List<RESTResponseHandler> handlers = new ArrayList<RESTResponseHandler>();
        handlers.add(getMobileContextHandler(false, refreshOnSuccess));
        if (otherHandler != null) {
            handlers.add(otherHandler);
        }
        return postContextParams(newContext, handlers);
    }

    /**
     * Will invoke the save for the {@code newContext} if it doesn't equal the current context.
     *
     * @param newContext New context that should be saved - if this parameter is null, then a "default" context will be
     * 		saved (default context => CPP timeframe)
     * @param finishOnSuccess whether or not activity::finish() should be called after save succeeds.  If this flag is
     * 		passed as true, then setResult is automatically called with Activity.RESULT_OK.
     * @param refreshOnSuccess whether or not activity::refresh() should be called after save succeeds.
     *
     * @return the RestRequest2 instance that was used to run the server call if hasContextCapabilities=true, null otherwise
     */
    public RestRequest2 save(ModuleContext newContext, boolean finishOnSuccess, boolean refreshOnSuccess) {
        if (newContext == null) {
            // On a context server the default is an empty ModuleContext. Otherwise it is the
            // current pay period.
            newContext = getDefaultModuleContext();
        }

        ModuleContext currentContext = getCurrentModuleContext();
        // Saving an unchanged context skips the round trip. It still finishes with RESULT_OK if
        // asked, so callers see the same outcome as a real save. Refresh is not called here.
        if (currentContext != null && currentContext.equals(newContext)) {
            if (finishOnSuccess) {
                activity.setResult(Activity.RESULT_OK, activity.getIntent());
                activity.finish();
                ViewUtils.slideBackward(activity);
            }
            return null;
        }
        if (hasContextCapabilities) {
            return postContextParams(newContext, Arrays.asList(new RESTResponseHandler[] {
            		getMobileContextHandler(finishOnSuccess, refreshOnSuccess)
            }));
        } else {
            // since the current server does not support context, store the parameters locally
            storeParameters(activity, newContext, finishOnSuccess, refreshOnSuccess);
            // The local store happens synchronously, so finish and refresh have already run when
            // null is returned.
            return null;
        }
    }
    
    // Exposed to allow special case to override this functionality with its own custom logic
    protected ModuleContext getCurrentModuleContext() {
    	// Subclasses override this to compare against a context kept elsewhere.
    	return KronosMobilePreferences.getLogonSettings(activity).contextParams;
    }


    /**
     * Saves the given module context settings to the server.
     *
     * @return the RestRequest2 instance that was used to run the server call, null if the XML could not be started
     */
    private RestRequest2 postContextParams(ModuleContext mc, List<RESTResponseHandler> otherHandlers) {
    	MobileContext mobileContext = new MobileContext();
        // && binds tighter than ||. The timeframe is sent when it has a value, or when both
        // timeframe and hyperfind are null. It is left out only when the timeframe is null and a
        // hyperfind is set.
        if ((mc.getTimeFrame().value == null) && (mc.getHyperFind().value == null) || (mc.getTimeFrame().value != null)) {
            mobileContext.parameters.add(mc.getTimeFrame());
        } 
        mobileContext.parameters.add(mc.getHyperFind());

        // The date range is sent only with the DATERANGE timeframe.
        if (TimeFrame.RestID.DATERANGE.equals(mc.getTimeFrame().value)) {
            mobileContext.parameters.add(mc.getDateRange());
        }
        
        // This checks the static capability at post time rather than the field cached by the
        // constructor.
        if (hasContextTargetModuleCapabilities()) {
            mobileContext.setTargetModuleId(mc.getTargetModuleId());
        }



        // 8*1024 = 8192 bytes is only the initial size. The stream grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(8*1024);
        XmlSerializer serializer = XmlBean.createSerializer(activity, baos);
        // No request is dispatched here, so none of the handlers run and the caller gets null.
        if (serializer == null) {
            return null;
        }
        try {
        	mobileContext.generateXML(serializer);
        }
        catch (Exception e) {
            // The exception is logged and not rethrown, so the POST below is still sent.
            AppLog.errorWithCause("KronosMobile", "Error writing XML", e);
        }
        finally {
            // This runs in finally so the serializer is ended even when XML generation throws.
            XmlBean.endDocumentSafely(serializer);
        }

        Representation data = XmlBean.outputRepresentation(baos);
        // The POST path is fixed rather than taken from getContextURI(). The target module travels
        // in the body via setTargetModule.
        return RestRequestFactory2.executeXml(activity, Method.POST, "/bridge/modules/rest/{apiversion}/modules/context", data, null, null, otherHandlers, null);
    }


    /**
     * Gets the current timeframe id from local storage better obtained via KronosMobilePreferences.getLogonSettings(activity).contextParams.
     * @return One of the TimeFrame.RestID values
     */
    public TimeFrame.RestID getTimeFrame() {
        String timeFrameId = null;
        // On a context server this may start a load and return null. The hidden preference written
        // by storeParameters is then the fallback, and a null there yields CURRENTPAY.
        ModuleContext mc = get(null); // get local storage value
        if (mc != null) {
            timeFrameId = mc.getTimeFrame().getEffectiveValue();
        } else {
            timeFrameId = KronosMobilePreferences.getHiddenPreference(activity, DEFAULT_TIME_FRAME_ID, null);
        }
        return getTimeFrame(activity, timeFrameId);
    }

    /**
     * Gets the daterange name from local storage better obtained via KronosMobilePreferences.getLogonSettings(activity).contextParams.
     * @return daterange name from LogonSettings i.e. instance of ModuleContextParameters.
     */
    public String getDateRangeName() {

        String dateRangeName = null;
        // Returns null when nothing is stored yet. A load may have been started as a side effect.
        ModuleContext mc = this.get(null); // get local storage value
        if(mc != null ) {
        	dateRangeName = mc.getDateRange().value;
        }

        return dateRangeName;
    }
    /**
     * Gets the default/user-selected timeframe when the user is not on a server that supports context.
     * @return The default/user-specified timeframe if the user is not on a context-compatible server.  null if
     * the current server supports context.
     */
    public TimeFrame.RestID getTimeFrameWhenNoContextAvailable() {
        if (hasContextCapabilities()) {
            return null;
        }
        // Without context support get() never returns null, because get(null) stores a default.
        String timeFrameId = get().getTimeFrame().getEffectiveValue();
        return getTimeFrame(activity, timeFrameId);
    }

    private RESTResponseHandler getMobileContextHandler(final boolean finishOnSuccess, final boolean refreshOnSuccess) {
        // The fields carry state from the background call to the UI call, so each request needs
        // its own handler instance.
        return new AbstractRESTResponseHandler() {
            private Error error = new Error();
            private ModuleContext moduleContextFromServer = null;
            @Override
            public void handleResponseInBackground(Context c,
            		Class<? extends Context> topActivityClass,
            		RESTResponse response) {
            	if (Status.SUCCESS_OK.equals(response.status)) {
            		try {
            			moduleContextFromServer = ModuleContext.create(c, response.getRepresentation());
            		}
            		catch (Exception e) {
            			// A 200 whose body cannot be parsed is reported as a client error.
            			error.errorMessage = c.getString(R.string.client_error);
            		}
            	} else {
            		if (response.status.isServerError()) {
            			// A 5xx uses the server's error body when one can be read, and a generic
            			// server error otherwise.
            			Error srvError = response.get500Error(c);
                        if (srvError != null) {
                            error = srvError;
                        } else {
                            error.errorMessage = c.getString(R.string.server_error);
                        }
            		} else if (response.status.isConnectorError()) {
            			// Connector errors, where no HTTP status came back, are shown as server
            			// errors. All remaining statuses count as client errors.
            			error.errorMessage = c.getString(R.string.server_error);
            		} else {
            			error.errorMessage = c.getString(R.string.client_error);
            		}
            	}
            }

            @Override
            public void handleResponseInUI(Context c,
            		Class<? extends Context> topActivityClass,
            		RESTResponse response) {
            	KMActivity activity = (KMActivity)KMActivity.getTopActivity(topActivityClass);
            	// With no top activity the result is dropped and nothing is stored.
            	if (activity == null) {
            		return;
            	}
            	// An empty message counts as no error.
            	if ((error.errorMessage != null) && (error.errorMessage.length() > 0)) {
            		activity.handleServerError(error.errorMessage);
            	} else {
            		storeParameters(activity, moduleContextFromServer, finishOnSuccess, refreshOnSuccess);
            	}
            }

            @Override
            public boolean matchesExpectedStatus(Status status) {
                // Every status is accepted so that failures reach handleResponseInBackground and
                // are classified there.
                return true;
            }
        };
    }

    private List<RESTResponseHandler> addToOtherHandlers(List<RESTResponseHandler> otherHandlers,
                                                         RESTResponseHandler handlerToAdd) {
        if (otherHandlers == null) {
            otherHandlers = new ArrayList<RESTResponseHandler>();
        }
        // This inserts into the caller's list. The list must support add, for example an
        // ArrayList, and the caller sees the added handler.
        otherHandlers.add(0, handlerToAdd); // add first so that all other handlers will be processed after
        return otherHandlers;
    }

    /**
     * Stores the given context locally and optionally refreshes and/or finishes the activity.
     */
    private void storeParameters(KMActivity activity, ModuleContext newContext, boolean finishOnSuccess, boolean refreshOnSuccess) {
        // Storing happens before refresh so the refreshed screen reads the new values. newContext
        // must not be null, because its timeframe is read on the next line.
        storeParametersToLogonSettings(newContext);
        KronosMobilePreferences.setHiddenPreference(activity, DEFAULT_TIME_FRAME_ID, newContext.getTimeFrame().getEffectiveValue()); // store off the "shortcut name"
        if (refreshOnSuccess) {
            activity.refresh();
        }
        if (finishOnSuccess) {
            // Unlike the unchanged-context path in save, the result carries no intent.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            ViewUtils.slideBackward(activity);
        }
    }
    public void storeParametersToLogonSettings(ModuleContext mc) {
    	// This is public and overridden so the subclass can keep its context outside logon
    	// settings.
    	KronosMobilePreferences.getLogonSettings(activity).contextParams = mc;
    }

    private ModuleContext getDefaultModuleContext() {
        ModuleContext mc = new ModuleContext();
        if (hasContextCapabilities) {
            return mc;
        }
        mc.setTimeFrame(TimeFrame.RestID.CURRENTPAY.id, activity.getString(R.string.payperiod_current_info));
        return mc;
    }

    /**
     * Forces the current pay period into both the logon settings and the hidden fallback
     * preference, without checking server capabilities.
     */
    public static void resetToCPPWhenNoContext(Activity activity) {
        ModuleContext mc = new ModuleContext();
        mc.setTimeFrame(TimeFrame.RestID.CURRENTPAY.id, activity.getString(R.string.payperiod_current_info));
        KronosMobilePreferences.getLogonSettings(activity).contextParams = mc;
        KronosMobilePreferences.setHiddenPreference(activity, DEFAULT_TIME_FRAME_ID, mc.getTimeFrame().getEffectiveValue());
    }

    public static ModuleContextParameters create(KMActivity activity, String targetModuleContextID) {

        //Use the ModuleContextControl flavor if the server supports targetModuleID at the context endpoint
        ModuleContextParameters mcp = null;
        // The timecard flavor is used only when the server accepts a target module and an id is
        // given. Otherwise the plain class is returned.
        if (hasContextTargetModuleCapabilities() && targetModuleContextID != null) {
            mcp = new TimecardModuleContextParameters(activity);
            ((TimecardModuleContextParameters) mcp).setTargetModuleContextID(targetModuleContextID);
        } else {
            mcp = new ModuleContextParameters(activity);
        }
        return mcp;
    }

    public String getContextURI() {
        // Same path the POST uses. Subclasses append a query here.
        return "/bridge/modules/rest/{apiversion}/modules/context";
    }
}
