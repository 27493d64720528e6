package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;
import android.widget.Toast;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.http.rest.AbstractRESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.restlet.data.Status;

/**
 * Abstract base class for a "lazy-loading" data list loader.
 *
 */
public abstract class LazyConfigDataLoader<T> {
    protected Context context;
	protected List<T> data = null;
	protected String errorData;
	private boolean dataIsCurrentlyLoading = false;
	/**
	 * Listeners build up across load calls while a request runs and are cleared once it completes,
	 * fails or is cancelled.
	 */
	private List<LoadListener<LazyConfigDataLoader<T>>> listeners = new ArrayList<LoadListener<LazyConfigDataLoader<T>>>();
	
	/**
	 * Drops the cached list of every loader in both factory maps so the next getData fetches
	 * again. The loaders themselves and their errorData are kept. It goes through assignData so
	 * subclass overrides also see the null.
	 */
	public static synchronized void clearAll() {
		for (Map<LazyConfigDataLoaderFactory.Type, LazyConfigDataLoader<? extends CodeListAdapter.Item>> liLoaders : LazyConfigDataLoaderFactory.LOADERS.values()) {
			for (LazyConfigDataLoader<? extends CodeListAdapter.Item> loader : liLoaders.values()) {
				if (loader != null) {
					loader.assignData(null);
				}
			}
		}
		
		for (LazyConfigDataLoader<? extends CodeListAdapter.Item> loader : LazyConfigDataLoaderFactory.TREE_LOADERS.values()) {
            if (loader != null) {
                loader.assignData(null);
            }
        }
	}
	
	protected LazyConfigDataLoader(Context context) {
        this.context = context;
    }
	
	/**
	 * Obtain the loaded configuration data, either from memory (if already loaded), or
	 * immediately load the data from the server.
	 * @param listener A LoadListener that will receive notification when the data has been loaded.
	 * @return The list of data, or null if it has not been loaded successfully yet.
	 */
	public List<T> getData(LoadListener<?> listener) {
		// Returns null while the first load is in flight, and the caller learns the result through
		// the listener. An empty list counts as loaded and is never refetched here.
		if (data == null)
			load(listener);

		return data;
	}

	/**
	 * Reload the data from the server.
	 * @param listener A LoadListener that will receive notification when the data has been loaded.
	 * @param losePrevious true to discard the currently loaded data before reloading.
	 */
	public void refresh(LoadListener<LazyConfigDataLoader<T>> listener, boolean losePrevious) {
		// Without losePrevious, getData keeps returning the old list until the new one is
		// assigned. If the load fails, the old list stays.
		if (losePrevious) {
			release();
		}
		load(listener);
	}
	
	/**
	 * Discards any data loaded so far, allowing the data to be reloaded again from the server.
	 */
	public void release() {
	    data = null;
	    errorData = null;
	}
	
	public void removeListener(LoadListener<LazyConfigDataLoader<T>> listener) {
		if (listener != null)
			listeners.remove(listener);
	}
	
	public boolean hasBeenLoadedSuccessfully() {
		// An empty list counts as loaded. Subclasses that need at least one item override this
		// with hasValidDataItems.
		return (data != null);
	}

	protected boolean hasValidDataItems() {
		return (data != null && data.size() > 0);
	}
	
	public boolean hasError(){
		return (errorData != null);
	}
	
	protected void assignData(List<T> data) {
		this.data = data;
	}

	/**
	 * Create a blank list that will contain data fetched from the server.
	 */
	abstract protected List<T> newListForData();
	
	/**
	 * Create and return an XML root object that will be used to parse the retrieved list of items.
	 */
	abstract protected RootElement getXMLHandler(List<T> dataList);
	
	/**
	 * Creates and dispatches a request to the Bridge to retrieve the server XML list.
	 */
	abstract protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers);

	
	@SuppressWarnings("unchecked")
	private void load(LoadListener<?> loadListener) {
		// A listener is registered even when a load is already running, so callers that join
		// mid-load are still told the result. contains() keeps one entry per listener.
		if ((loadListener != null) && !listeners.contains(loadListener)) {
			listeners.add((LoadListener<LazyConfigDataLoader<T>>)loadListener);
		}

		// Only one request runs at a time. The flag is reset only by notifyListeners with event 1,
		// 2 or 3.
		if (isLoading())
			return;

		setLoading(true);

		// Create a next activity handler to decode the XML list
		// and assign the list when done.
		AbstractRESTResponseHandler nextActivityHandler = new AbstractRESTResponseHandler() {
			List<T> newData;
			boolean loadedOK = false;
			
			@Override
			public boolean matchesExpectedStatus(Status status) {
				// Any status below the error range is parsed as a list.
				return !status.isError();
			}
			
			@Override
			public void handleResponseInBackground(Context context, Class<? extends Context> calledWhenFetchedFrom, RESTResponse response) {
				// Parsing fills a fresh list, so a failed parse never touches the data currently
				// held.
				newData = newListForData();
				
				RootElement xmlRoot = getXMLHandler(newData); 
				try {					
					ABean.parse(context, xmlRoot, response.getRepresentation(), null);
					loadedOK = true;
				} catch (Exception e) {
					AppLog.errorWithCause("KronosMobile", "Error parsing XML.", e);
					loadedOK = false;
				}
			}
			
			@Override
			public void handleResponseInUI(Context context, Class<? extends Context> calledWhenFetchedFrom, RESTResponse response) {
				// On a parse failure the old data and errorData stay, and listeners receive a
				// failure event.
				if (loadedOK) {
					LazyConfigDataLoader.this.assignData(newData);
					errorData = null;
				}
				
				LazyConfigDataLoader.this.notifyListeners(loadedOK ? 1 : 2, null);
			}
		};
				
		// Create an error handler to parse the error and notify listeners on the UI thread
		AbstractRESTResponseHandler errorHandler = new AbstractRESTResponseHandler() {
			@Override
			public boolean matchesExpectedStatus(Status status) {
				return status.isError();
			}
			
			@Override
			public void handleResponseInUI(Context context, Class<? extends Context> calledWhenFetchedFrom, RESTResponse response) {
				// Listeners are notified and then cleared before the message is worked out, so
				// errorData is not yet set when onLoadFailure runs. Client errors only notify and
				// record no message.
				LazyConfigDataLoader.this.notifyListeners(2, null);
				
				String errorMessage = null;
				KMActivity activity = (KMActivity) KMActivity.getTopActivity(calledWhenFetchedFrom);
							
				Status status = response.status;
				BusinessException businessException = null;
				// Only server errors produce a message. A structured error goes to the activity.
				// Otherwise the body is tried as a BusinessException, with a generic server error
				// string as the fallback.
				if (status != null && status.isServerError()) 
				{
					com.pelviza.mobile.android.bean.xml.Error oError = response.get500Error(context);
		            if (oError != null)
		            { 
		            	errorMessage = oError.errorMessage;		            	
		            	errorData = errorMessage;
		            	displayError(activity, oError.errorMessage);
		            } 
		            else 
		            {					
					 if (response != null)
		                  businessException = BusinessException.parseFromRepresentation(activity, response.getRepresentation());			
					 errorMessage = businessException != null ? businessException.reason  : context.getString(R.string.logon_activity_msg_server_error);
					 errorData = errorMessage;
					 displayError(activity, errorMessage);
		            }
				}
			}

		};
		
		AbstractRESTResponseHandler cancelHandler = new AbstractRESTResponseHandler() {
            @Override
            public boolean matchesExpectedStatus(Status status) {
                // Matches every status. Only its cancel callback does anything.
                return true;
            }
            
            @Override
            public void handleCancelledRequest(Context context, Class<? extends Context> calledWhenFetchedFrom, RestRequest request) {
                // Event 3 ends loading and clears the listeners, but no listener method is called
                // for it.
                LazyConfigDataLoader.this.notifyListeners(3, null);
                errorData = null;
            }

            @Override
            public void handleResponseInUI(Context context, Class<? extends Context> calledWhenFetchedFrom, RESTResponse response) {
                // intentionally blank
            }
        };
		
		List<RESTResponseHandler> handlers = Arrays.<RESTResponseHandler>asList(nextActivityHandler, errorHandler, cancelHandler); 
		
        // The request runs against the context of the most recently added listener, or the
        // loader's own context if there is none.
        Context listenerContext = (listeners.size() > 0) ? listeners.get(listeners.size()-1).getRequestingContext() : null;
		retrieveXMLFromServer((listenerContext != null) ? listenerContext : context, handlers);
	}
	
	private void displayError(KMActivity activity, String errorMessage) {
		if (activity != null) {
			activity.handleServerError(errorMessage);			
		} else {
			Toast.makeText(KronosMobile.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Events: 0 = before load, 1 = loaded, 2 = failure, 3 = cancelled.
	 */
	private void notifyListeners(int event, RestRequest2 loader) {
	    // Every completion event ends loading. Event 0 leaves the flag unchanged.
	    switch (event) {
	    case 0:
	        break;
	        
	    case 1:
            setLoading(false);
            break;
            	
	    case 2:
	    case 3:
            setLoading(false);
            break;
	    }
	    
		for (LoadListener<LazyConfigDataLoader<T>> listener : listeners) {
			switch (event) {
			case 0:
			    // Exceptions from one listener are swallowed so the remaining listeners are still
			    // called and the list is still cleared.
			    try {
			        listener.onBeforeLoad(loader);		        
			    } catch (Exception ignored) {}
			    break;
			    
			case 1:
			    try {
			        listener.onLoaded(this);
			    } catch (Exception ignored) {}
			    break;
			    
			case 2:
			    try {
			        listener.onLoadFailure(this);
			    } catch (Exception ignored) {}
                break;
			}
		}
		
		// Clear listeners after completion, regardless of success
		switch (event) {
		case 1:
		case 2:
		case 3:
			// Listeners must register again for each load.
			listeners.clear();
			break;
		}
	}
	
	private void setLoading(boolean flag) {
		dataIsCurrentlyLoading = flag;
	}
	
	public boolean isLoading() {
		return dataIsCurrentlyLoading;
	}
	
	public interface LoadListener<U extends LazyConfigDataLoader<?>> {
		void onBeforeLoad(RestRequest2 loader);
		void onLoaded(U loader);
		void onLoadFailure(U loader);
		public Context getRequestingContext();
	}
}
