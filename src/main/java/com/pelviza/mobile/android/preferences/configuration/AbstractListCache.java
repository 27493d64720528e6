/*
 * Keeps a list of items fetched from the server and loads it lazily: getItems or load starts fetch
 * when nothing is cached. fetch registers the caller, returns early if a load is already running,
 * and sends a subclass-built request with three handlers. One handler parses successful responses,
 * one handles error statuses, and one handles cancellation. Every outcome passes through
 * notifyListeners, which clears the loading flag, calls each registered listener and then drops
 * them all. Subclasses supply the list, the XML root element and the request.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;
import android.widget.Toast;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.bean.xml.ErrorResponse;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.restlet.data.Status;

public abstract class AbstractListCache<T> {

	/**
	 * Sets the items of every cache in both ConfigurationCache maps to null, so the next getItems
	 * call fetches again. Error messages and listeners are left as they are.
	 */
	public static synchronized void clearAll() {
		for ( Object userMap : ConfigurationCache.cachesByUser.values() ) {
			// Each value in cachesByUser is treated as a map of caches; the cast is unchecked.
			for ( AbstractListCache<?> cache : ( (Map<?, AbstractListCache<?>>)userMap ).values() ) {
				if ( cache != null ) {
					cache.setItems( null );
				}
			}
		}
		for ( AbstractListCache<?> cache : ConfigurationCache.cacheByKey.values() ) {
			if ( cache != null )
				cache.setItems( null );
		}
	}

	private List<Listener<AbstractListCache<T>>> listeners;
	protected List<T> items = null;
	private boolean loading = false;
	protected String errorMessage;
	protected Context context;

	protected AbstractListCache( Context context ) {
		listeners = new ArrayList<Listener<AbstractListCache<T>>>();
		this.context = context;
	}

	private void showError( KMActivity activity, String errorMessage ) {
		if ( activity != null ) {
			activity.handleServerError( errorMessage );
		} else {
			Toast.makeText( KronosMobile.getInstance(), errorMessage, Toast.LENGTH_LONG ).show();
		}
	}

	/**
	 * A caller is added only once, using equals. Callers that arrive during a running load are
	 * still added, so they are notified when that load ends.
	 */
	private void fetch( Listener<? extends AbstractListCache<T>> caller ) {

		if ( caller != null && !listeners.contains( caller ) ) {
			listeners.add( (Listener<AbstractListCache<T>>)caller );
		}

		// already in the middle of loading, ignore this
		if ( isLoading() ) {
			return;
		}

		// The flag is set before the request is built, so a call made during the request returns
		// early. notifyListeners clears it on LOADED, ERROR or CANCELLED.
		setLoading( true );

		// launch a REST request to get the data from the server
		RestListenerAdapter response = new RestListenerAdapter() {
			boolean parsed = false;
			List<T> loadedItems;

			@Override
			public boolean accepts( Status status ) {
				// This handler takes non-error statuses and onError takes error statuses, so
				// between them they split the status range.
				return !status.isError();
			}

			@Override
			public void onSuccess( Context context, Class<? extends Context> currentContextClass,
					RESTResponse response ) {
				// On a parse failure the old items and errorMessage are kept, and listeners
				// receive ERROR instead of LOADED.
				if ( parsed ) {
					setItems( loadedItems );
					errorMessage = null;
				}
				notifyListeners( parsed ? LOADED : ERROR, null );
			}

			@Override
			public void onResponseInBackground( Context context, Class<? extends Context> currentContextClass,
					RESTResponse response ) {
				// Parsing fills a fresh list and never touches items directly, so a half-parsed
				// response cannot reach readers; items are replaced only in onSuccess.
				loadedItems = createList();
				RootElement root = buildRootElement( loadedItems );
				try {
					BaseBean.parseXmlRepresentation( context, root, response.getRepresentation(), null );
					parsed = true;
				} catch ( Exception e ) {
					parsed = false;
					AppLog.errorWithCause( "UKGMobile", "Error parsing XML.", e );
				}
			}
		};
		RestListenerAdapter onError = new RestListenerAdapter() {
			
			@Override
			public boolean accepts( Status status ) {
				return status.isError();
			}

			@Override
			public void onSuccess( Context context, Class<? extends Context> currentContextClass, RESTResponse response ) {
				// Listeners are told first, which also clears loading, before any error is shown.
				notifyListeners( ERROR, null );

				KMActivity topActivity = (KMActivity)KMActivity.getTopActivity( currentContextClass );
				Status status = response.status;
				// Only server errors set errorMessage or show anything; other error statuses just
				// notify ERROR.
				if ( status != null && status.isServerError() ) {
					// if we got a timeout (or other async error)
					ErrorResponse errorResponses = response.parseBean( context );
					if ( errorResponses != null ) {
						errorMessage = errorResponses.errorMessage;
						if ( topActivity != null ) {
							topActivity.handleServerError( errorResponses );
						} else {
							showError( null, errorMessage );
						}
					} else {
						// Without an ErrorResponse, the reason from a parsed BusinessException is
						// used, or the generic server-error text if there is none.
						BusinessException exception = BusinessException.parseFromRepresentation( topActivity, response.getRepresentation() );
						String errorMessage = ( exception != null ) ? exception.reason : context.getString( R.string.logon_activity_msg_server_error );
						AbstractListCache.this.errorMessage = errorMessage;
						showError( topActivity, AbstractListCache.this.errorMessage );
					}
				}

			}
		};
		RestListenerAdapter onRequestCancelled = new RestListenerAdapter() {

			@Override
			public boolean accepts( Status status ) {
				return true;
			}

			@Override
			public void onRequestCancelled( Context context, Class<? extends Context> currentContextClass,
					RestRequest request ) {
				// CANCELLED has no case in the dispatch loop, so no listener method runs, but
				// loading is cleared and the listeners are dropped.
				notifyListeners( CANCELLED, null );
				// A cancelled request leaves no error.
				errorMessage = null;
			}

            @Override
            public void onSuccess( Context context, Class<? extends Context> currentContextClass, RESTResponse response ) {}
		};
		
		// The request runs under the context of the most recently added listener, or under the
		// cache's own context when there are no listeners or that one returns null.
		Context context = null;
		if( listeners.size() > 0 ) {
			context = listeners.get( listeners.size() - 1 ).getContext();
		}
		
		buildRequest( context == null ? this.context : context,
				Arrays.<RestResultHandler>asList( response, onError, onRequestCancelled ) );
	}

	private static final int REQUEST_CREATED = 0;
	private static final int LOADED = 1;
	private static final int ERROR = 2;
	private static final int CANCELLED = 3;

	private void notifyListeners( int type, RestRequest2 request ) {
		
		switch ( type ) {
		case LOADED:
			setLoading( false ); // finished loading
			break;
		case ERROR:
		case CANCELLED:
			setLoading( false ); // finished loading
			break;
		}
		
		// Each listener call is wrapped, so an exception in one listener does not stop the others.
		for ( Listener<AbstractListCache<T>> listener : listeners ) {
			switch ( type ) {
			case REQUEST_CREATED:
				try { listener.onError( request ); } catch( Exception e ) { }
				break;
			case LOADED:
				try {
                    listener.onLoaded(this);
                } catch (Exception e) {
                }

				break;
			case ERROR:
				try {
                    listener.onLoadFailure(this);
                } catch (Exception e) {
                }
				break;
			}
		}

		// Listeners are one-shot: after a load ends they must register again through getItems or
		// load.
		switch ( type ) {
		case LOADED:
		case ERROR:
		case CANCELLED:
			listeners.clear();
		}
	}

	private void setLoading( boolean loading ) {
		this.loading = loading;
	}

	protected void setItems( List<T> items ) {
		this.items = items;
	}

	/**
	 * Returns null while the data is missing or still loading; the caller gets the result through
	 * its listener. When data is cached, it is returned and the listener is not registered.
	 */
	public List<T> getItems( Listener<?> listener ) {
		if ( items == null ) { // fetch the data if not already present
			fetch( (Listener<? extends AbstractListCache<T>>)listener );
		}
		return items;
	}

	public boolean hasItems() {
		return items != null;
	}

	public boolean hasError() {
		return errorMessage != null;
	}

	/**
	 * An empty list counts for hasItems but not for hasData.
	 */
	protected boolean hasData() {
		// a lighter weight check that results have been linked to the list, may not actually have elements
		return items != null && items.size() > 0;
	}
	
	public boolean isLoading() {
		return loading;
	}

	/**
	 * With ignoreCache, the stored items and error are dropped first. If a load is already
	 * running, the caller only joins it.
	 */
	public void load( Listener<AbstractListCache<T>> caller, boolean ignoreCache ) {
		if ( ignoreCache ) {
			reset();
		}
		fetch( caller );
	}

	/**
	 * This does not stop a load in flight, whose success will store items again.
	 */
	public void reset() {
		items = null;
		errorMessage = null;
	}

	public void removeListener( Listener<AbstractListCache<T>> caller ) {
		if ( caller != null ) {
			listeners.remove( caller );
		}
	}

	// @formatter:off

    // ==========================================================================================
    // Listener interface
    // ==========================================================================================

	public static interface Listener<U extends AbstractListCache<?>> {
	    void onError( RestRequest2 request );
	    void onLoaded( U abstractListCache );
	    void onLoadFailure( U abstractListCache );

	    Context getContext();
    }

	// @formatter:on

	/**
	 * Creates a new list for collecting items parsed from XML
	 * 
	 * @return List<T>
	 */
	protected abstract List<T> createList();

	/**
	 * Creates an initializes a root element into which the items from the XML will be parsed
	 * 
	 * @return RootElement
	 */
	protected abstract RootElement buildRootElement( List<T> items );

	/**
	 * Build the REST request to request configuration from server.
	 */
	protected abstract RestRequest2 buildRequest( final Context context, List<RestResultHandler> listeners );
}
