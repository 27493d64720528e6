package com.pelviza.mobile.android.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.MobileContext;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection.PayPeriod;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.bean.xml.ErrorResponse;
import com.pelviza.mobile.android.preferences.configuration.TimeFramesConfiguration;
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
 * Holds the time frame context for one activity. Most state lives in the logon session's
 * sessionInfo, not in this object.
 */
public class ModuleContext {

	/**
	 * Preference key under which the code of the last applied time frame is saved.
	 */
	public static final String TIME_FRAME_KEY = "_default_time_frame_id_";

	/**
	 * Both flags are read once at construction. Later capability changes are not seen by this
	 * instance.
	 */
	private final boolean inContext;
	private final boolean supportsTargetModule;
	protected final KMActivity activity;

	// The most recently stored time frame.
	public static MobileContext sharedTimeFrame;

	public ModuleContext( KMActivity parent ) {
		activity = parent;
		inContext = readContextFlag( parent );
		supportsTargetModule = isTargetModuleSupported();
	}

	/**
	 * Puts the handler at index 0, ahead of the caller's handlers. A null list is replaced by a
	 * new one; a passed list is changed in place, so it must not be fixed-size.
	 */
	private List<RestResultHandler> prependRequest( List<RestResultHandler> listener, RestResultHandler request ) {
		if ( listener == null ) {
			listener = new ArrayList<RestResultHandler>();
		}
		listener.add( 0, request );
		return listener;
	}

	/**
	 * Returns a TargetModuleContext only when the capability is on and a module id is given.
	 * Otherwise it returns the plain session-based context.
	 */
	public static ModuleContext create( KMActivity parent, String targetModule ) {
		ModuleContext instance = null;
		if ( isTargetModuleSupported() && targetModule!=null ) {
			instance = new TargetModuleContext( parent );
			( (TargetModuleContext)instance ).setTargetModuleId( targetModule );
		} else {
			instance = new ModuleContext( parent );
		}
		return instance;
	}

	private MobileContext createDefaultTimeFrame() {
		MobileContext bean = new MobileContext();
		// If the application is in time frame, don't set a default. If not,
		// set a default of current pay period so it matches the server
		if ( !inContext ) {
			bean.setTimeFrame( PayPeriod.CURRENTPAY.code, activity.getString( R.string.payperiod_current_info ) );
		}
		return bean;
	}

	/**
	 * finishOnSuccess finishes the activity after applying the result, and refreshOnSuccess refreshes
	 * it. The handler keeps per-request state, so build a new one for every request.
	 */
	private RestResultHandler createResponseHandler( final boolean finishOnSuccess, final boolean refreshOnSuccess ) {
		return new RestListenerAdapter() {
			// onSuccess reads what onResponseInBackground stored in these two fields.
			private ErrorResponse errorResponse = new ErrorResponse();
			private MobileContext parsedContext = null;

			public boolean accepts( Status status ) {
				return true;
			}

			public void onSuccess( Context requestContext, Class<? extends Context> currentContextClass, RESTResponse response ) {
				KMActivity topActivity = (KMActivity)KMActivity.getTopActivity( currentContextClass );
				// With no activity on top there is nothing to apply the result to or report it on.
				if ( topActivity == null ) {
					return;
				}

				// if we got a parse error and soap fault message is not empty
				if ( errorResponse.errorMessage != null && errorResponse.errorMessage.length() > 0 ) {
					topActivity.handleServerError( errorResponse );
				}
				else {
					applyResult( topActivity, parsedContext, finishOnSuccess, refreshOnSuccess );
				}
			}

			public void onResponseInBackground( Context requestContext, Class<? extends Context> currentContextClass, RESTResponse response ) {
				// A 200 whose body cannot be parsed counts as a client error. A server error with
				// no readable body falls back to the generic server error text.
				if ( Status.SUCCESS_OK.equals( response.status ) ) {
					try {
						parsedContext = MobileContext.parse( requestContext, response.getRepresentation() );
					} catch ( Exception e ) {
						errorResponse.errorMessage = requestContext.getString( R.string.client_error );
					}
				} else if ( response.status.isServerError() ) {
					ErrorResponse errorResponses = response.parseBean( requestContext );
					if ( errorResponses != null ) {
						errorResponse = errorResponses;
					} else {
						errorResponse.errorMessage = requestContext.getString( R.string.server_error );
					}
				} // Error message should be 'Internal error occured' for all the connector issues
				else if ( response.status.isConnectorError() ) {
					errorResponse.errorMessage = requestContext.getString( R.string.server_error );
				} else {
					errorResponse.errorMessage = requestContext.getString( R.string.client_error );
				}
			}
		};
	}

	/**
	 * A null code means the current pay period.
	 */
	private static PayPeriod toPeriodType( Context context, String timeFrameValue ) {
		return timeFrameValue != null ? TimeFramesConfiguration.getRestParamForId( context, timeFrameValue )
				: PayPeriod.CURRENTPAY;
	}

	public static boolean readContextFlag( Context context ) {
		// Boolean.parseBoolean gives false for anything but "true" in any case, including a
		// missing capability.
		return Boolean.parseBoolean( AppPreferences.getCapabilityString( context, "context", "false" ) ); //$NON-NLS-1$
	}

	public static boolean isTargetModuleSupported() {
		return AppPreferences.getGlobalCapabilityBoolean( "ContextSupportsTargetModule", false );
	}

	private RestRequest2 sendContextRequest( MobileContext newContext, List<RestResultHandler> listener ) {
		com.pelviza.mobile.android.bean.xml.MobileContext page = new com.pelviza.mobile.android.bean.xml.MobileContext();
		// The time frame is sent when it is set, or when neither time frame nor hyperfind is set.
		// The hyperfind is always sent.
		boolean setDefaultTimeFrame = newContext.getTimeFrame().value == null && newContext.getHyperFind().value == null;
		if ( setDefaultTimeFrame || newContext.getTimeFrame().value != null ) {
			page.parameters.add( newContext.getTimeFrame() );
		}

		page.parameters.add( newContext.getHyperFind() );

		if ( PayPeriod.DATERANGE.code.equals( newContext.getTimeFrame().value ) ) {
			page.parameters.add( newContext.getDateRange() );
		}

		if ( isTargetModuleSupported() ) {
			page.setTargetModuleId( newContext.getContextLabel() );
		}

		// 8192 is only the starting capacity; the buffer grows as needed.
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream( 8192 );
		XmlSerializer xml = XmlBean.createSerializer( activity, bytesOut );
		// No request is sent when no serializer can be created, and the caller gets null.
		if ( xml == null ) {
			return null;
		}
		try {
			page.serialize( xml );
		} catch ( Exception e ) {
			AppLog.errorWithCause( "UKGMobile", "Error writing XML", e );
		} finally {
			XmlBean.endDocumentSafely( xml );
		}

		Representation body = XmlBean.outputRepresentation( bytesOut );
		return RestRequestFactory2.executeXml( activity, Method.POST, "/bridge/modules/rest/{apiversion}/modules/context",
				body, null, null, listener, null );
	}

	/**
	 * Resets the session to the current pay period and saves its code, whatever the context flag
	 * says.
	 */
	public static void initDefaultTimeFrame( Activity activity ) {
		MobileContext bean = new MobileContext();
		bean.setTimeFrame( PayPeriod.CURRENTPAY.code, activity.getString( R.string.payperiod_current_info ) );

		LogonResponse session = AppPreferences.getLogonSettings( activity );
		session.sessionInfo = bean;

		AppPreferences.putStringOrRemove( activity, TIME_FRAME_KEY, bean.getTimeFrame().getEffectiveValue() );
	}

	/**
	 * Updates the shared field, the session and the saved code before any refresh, so the
	 * refreshed page reads the new context.
	 */
	private void applyResult( KMActivity activity, MobileContext receivedContext, boolean finishOnSuccess,
			boolean refreshPage ) {
		setTimeFrame( receivedContext );
		AppPreferences.putStringOrRemove( activity, TIME_FRAME_KEY, receivedContext.getTimeFrame().getEffectiveValue() );

		if ( refreshPage ) {
			activity.refresh();
		}

		if ( finishOnSuccess ) {
			activity.setResult( Activity.RESULT_OK );
			activity.finish();
			// The activity is finished with RESULT_OK, and the backward slide animation runs after
			// finish.
			ViewUtils.slideBackward( activity );
		}
	}

	/**
	 * Get a copy instead of the shared instance fetched from {@link #getTimeFrame()}, will avoid affect from external
	 * modification.
	 *
	 * @return A copy of the stored {@link MobileContext}
	 */
	public MobileContext copyTimeFrame() {
		return new MobileContext( getTimeFrame() );
	}

	/**
	 * @return The {@link MobileContext} shared between different modules when in non-time frame mode and the current
	 *         {@link MobileContext} stored for the current module context.
	 */
	public MobileContext getTimeFrame() {
		// Outside context mode a default is created if none is stored. In context mode this
		// returns the session value, which may be null.
		return !inContext ? getOrLoadTimeFrame( null ) : AppPreferences.getLogonSettings( activity ).sessionInfo;
	}

	/**
	 * Get the stored {@link MobileContext}, loading or creating it if not present.
	 *
	 * @param listener
	 *            Handlers to notify when the context is loaded from the server,
	 * @return {@link MobileContext},
	 */
	public MobileContext getOrLoadTimeFrame( List<RestResultHandler> listener ) {
		LogonResponse session = AppPreferences.getLogonSettings( activity );
		if ( session.sessionInfo == null ) {
			// In context mode the load is asynchronous. This call returns null, and the handlers
			// are told once the server answers.
			if ( inContext ) {
				loadFromServer( listener );
			} else {
				session.sessionInfo = createDefaultTimeFrame();
			}
		}
		return session.sessionInfo;
	}

	/**
	 * Get an instance of the {@link MobileContext} that would be currently displayed on screen.
	 *
	 * @return {@link MobileContext}, The current {@link MobileContext} displayed on screen.
	 */
	protected MobileContext peekTimeFrame() {
		// Never loads or creates a context.
		LogonResponse session = AppPreferences.getLogonSettings( activity );
		return session.sessionInfo;
	}

	public String getPayPeriodValue() {
		MobileContext bean = getOrLoadTimeFrame( null );
		return bean != null ? bean.getDateRange().value : null;
	}

	public PayPeriod getTimeFrameType() {
		String value;
		MobileContext bean = getOrLoadTimeFrame( null );
		value = bean != null ? bean.getTimeFrame().getEffectiveValue()
				: AppPreferences.getPrefString( activity, TIME_FRAME_KEY, null );
		return toPeriodType( activity, value );
	}

	public PayPeriod getCurrentType() {
		// Time frame types apply only outside context mode.
		if ( isInContext() ) {
			return null;
		}
		String value = getTimeFrame().getTimeFrame().getEffectiveValue();
		return toPeriodType( activity, value );
	}

	public boolean isInContext() {
		return inContext;
	}

	public String getPath() {
		return "/bridge/modules/rest/{apiversion}/modules/context";
	}

	public void loadFromServer( List<RestResultHandler> listener ) {
		// Outside context mode there is no server context to fetch.
		if ( !inContext ) {
			return;
		}
		listener = prependRequest( listener, createResponseHandler( false, false ) );
		RestRequestFactory2.executeXml( activity, Method.GET, getPath(), null, null, null, listener, null );
	}

	/**
	 * Always contacts the server, with no equality check. The internal handler runs before
	 * resultListener.
	 */
	public RestRequest2 requestContext( MobileContext newContext, boolean refreshOnSuccess, RestResultHandler resultListener ) {

		List<RestResultHandler> listeners = new ArrayList<RestResultHandler>();
		listeners.add( createResponseHandler( false, refreshOnSuccess ) );
		if ( resultListener != null ) {
			listeners.add( resultListener );
		}

		return sendContextRequest( newContext, listeners );
	}


	public RestRequest2 requestOrApply( MobileContext newContext, boolean finishOnSuccess, boolean refreshOnSuccess ) {
		if ( newContext == null )
			newContext = createDefaultTimeFrame();
		// Don't initiate a trip to the server if the context is already
		// the as what the server would return
		MobileContext current = peekTimeFrame();
		// An equal context needs no server trip. If finishOnSuccess, the activity is still finished
		// with RESULT_OK.
		if ( current != null && current.equals( newContext ) ) {
			if ( finishOnSuccess ) {
				Intent intent = activity.getIntent();
				AppLog.info( "UKGMobile", "Module Context: Remove intent flags if needed" );
				// On API 26 and up, when called from another package, the URI grant flags are
				// stripped. This keeps the returned intent from passing URI permissions back to
				// that caller.
				if ( activity.getCallingActivity()!=null
						&& !"com.pelviza.mobile.android".equals( activity.getCallingActivity().getPackageName() )
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
					AppLog.info( "UKGMobile",
							"Module Context: Removing intent flags as redirected from other source" );
					intent.removeFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
					intent.removeFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
					intent.removeFlags( Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION );
					intent.removeFlags( Intent.FLAG_GRANT_PREFIX_URI_PERMISSION );
				}
				activity.setResult( Activity.RESULT_OK, intent );
				activity.finish();
				ViewUtils.slideBackward( activity );
			}
			return null;
		}
		if ( inContext ) {
			// If there is a connected server with context support, a level change will
			// send a request to the server with the new context settings.
			return sendContextRequest( newContext, Arrays.asList( createResponseHandler( finishOnSuccess, refreshOnSuccess ) ) );
		}
		// Outside context mode the change is applied locally with no request.
		applyResult( activity, newContext, finishOnSuccess, refreshOnSuccess );
		return null;
	}

	/**
	 * Store the current time frame value.
	 *
	 * @param context
	 *            The new {@link MobileContext} to be stored.
	 */
	public void setTimeFrame( MobileContext context ) {
		// The static field is shared by every instance, so the last stored context wins.
		sharedTimeFrame = context;
		LogonResponse session = AppPreferences.getLogonSettings( activity );
		session.sessionInfo = context;
	}
}
