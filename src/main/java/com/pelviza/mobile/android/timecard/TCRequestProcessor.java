package com.pelviza.mobile.android.timecard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.http.rest.IWebServiceResponseHandler;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.WebServiceRequest;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * Sends timecard requests one employee at a time and reports the results
 * back through a handler. This class does not contain any UI elements.
 */
public class TCRequestProcessor implements IWebServiceResponseHandler {
	
	private static final String CLASSTAG = TCRequestProcessor.class.getSimpleName();
	
	private Context context;
	private String token;
	/**
	 * Taken from the map size, while the queue sets the order in which employees are sent.
	 */
	private final int numberOfRequests;
	private BusinessException businessException = null;
	private Queue<String> employeeQueue;
	private Map<String, TCRequestItem> tcRequestMap;
	private Map<Integer, String> tcRequestTracker;
	private final ITCRequestProcessorCallback callbackHandler;
	private Handler messageHandler;
	/**
	 * Responses still expected. It also supplies the next response ID, and it reaches 0 when every
	 * employee is finished.
	 */
	private int countDownCounter;
	private String defaultErrorMessage;
	// Handler message types, which would fire the intended operation.
	// The usage of handler messages ensures that the operations dependent on
	// the response get serialized.
	private static final int MSG_CALLBACK = 1;
	private static final int MSG_SEND_PUT_REQUEST = 2;
	private static final int MSG_SEND_NEXT_REQUEST = 3;
	
	public static class TCRequestItem {
		public Method verb;
		public String reqURI;
		public String body;
		public TimecardUtils.ApprovalAction tcAction;
		
		public TCRequestItem(Method verb, String reqURI, String body, TimecardUtils.ApprovalAction tcAction) {
			this.verb = verb;
			this.reqURI = reqURI;
			this.body = body;
			this.tcAction = tcAction;
		}
	}

	public interface ITCRequestProcessorCallback {
		
		/**
		 * This method gets called for every timecard that is processed
		 * @param errMsg - Holds the error message if any associated with the timecard that is sent
		 */
		public void onTimecardUpdate(String personID, String errMsg);
		
		/**
		 * This method gets called in the end after all the timecards are processed
		 * @param errMsg - Holds the error message if any associated with the timecard that is sent
		 */
		public void onCompletion(String personID, String errMsg);
	}
	
	private static class MessageObject {
		public String personID;
		public String errorMessage;
		public TCRequestItem tcRequestItem;
		
		public MessageObject(String personID, String errorMessage, TCRequestItem tcRequestItem) {
			this.personID = personID;
			this.errorMessage = errorMessage;
			this.tcRequestItem = tcRequestItem;
		}
	}
	
	/**
	 * 
	 * @param c Context
	 * @param eIDs Queue of the employee IDs to process, in order
	 * @param map Request item for each employee ID
	 * @param t User token
	 * @param h Callback notified of each update and on completion
	 */
	public TCRequestProcessor(Context c, Queue<String> eIDs, Map<String, TCRequestItem> map, String t, ITCRequestProcessorCallback h) {
		// Must be built on a thread with a Looper: the no-argument Handler below binds to it, and
		// every callback and follow-up request runs there.
		context = c;
		token = t;
		callbackHandler = h;
		tcRequestMap = map;
		employeeQueue = eIDs;		
		numberOfRequests = map.size();
		// since we post/put for each employee, counter should be 2*total
		// employees
		countDownCounter = numberOfRequests*2;
		defaultErrorMessage = c.getResources().getString(R.string.timecard_save_error);
		// Handler that runs the callbacks and the follow-up requests
		messageHandler = new Handler() {


			@Override
			public void handleMessage(Message msg) {
				// The response handlers only post messages here, so these steps run one at a time
				// on the handler's thread.
				switch (msg.what) {
					case MSG_CALLBACK:
						MessageObject msgObject = (MessageObject) msg.obj;
						if (msgObject != null) {
							// A null object means the queue was already empty when sendRequests
							// ran.
							callbackHandler.onCompletion(msgObject.personID, msgObject.errorMessage);
						} else {
							callbackHandler.onCompletion(null, null);
						}

						logAndRecord(numberOfRequests);
						break;
	
					case MSG_SEND_PUT_REQUEST:
						 msgObject = (MessageObject) msg.obj;
						doSendRequest(msgObject.personID, msgObject.tcRequestItem);
						break;
	
					case MSG_SEND_NEXT_REQUEST:
						msgObject = (MessageObject) msg.obj;
						// Number of people finished so far. For example, with 3 requests and the
						// counter at 4, this is 3 - 4/2 = 1.
						int currentItemNumber = numberOfRequests - (countDownCounter/2); 
						// The next request goes out before the per-person callback fires.
						buildNextRequest(msgObject);
						callbackHandler.onTimecardUpdate(msgObject.personID, msgObject.errorMessage);
						
						logAndRecord(currentItemNumber);

						break;
	
					default:
						super.handleMessage(msg);
						break;
				}
			}

			private void logAndRecord(int numberOfItemsProcessed) {
				log(String.format("Number of Manager items processed: %d", numberOfItemsProcessed));
				KronosMobilePreferences.setHiddenPreference(
						"MGR_TIMECARD_ITEMS_PROCESSEDS",
						String.format("%d", numberOfItemsProcessed));
			}
		};

	}
	
	public boolean isDone() {
		// True once every expected response, including skipped PUTs, has been counted down.
		return countDownCounter == 0;
	}
	
	public void sendRequests() {
		log(String.format("started processing for items: %d", numberOfRequests));
		initializeState();
		// Post the first timecard
		buildNextRequest(null);
	}

	/**
	 * Returns the person ID associated with a request ID.
	 */
	public String getPersonForRequestID(int requestID) {
		// Valid only after sendRequests. Returns null once the response for that ID has been
		// handled.
		return tcRequestTracker.get(requestID);
	}
	
	/**
	 * Sets the verb of every request item in the map to PUT.
	 */
	private void updateMapRequestEntries() {
		// For each request item in the map, set it right
		Iterator<TCRequestItem> itemsIter = tcRequestMap.values().iterator();
		while (itemsIter.hasNext()) {
			TCRequestItem item = itemsIter.next();
			item.verb = Method.PUT;
		}
	}
	
	private void initializeState() {		
		// Map from response ID to person ID
		tcRequestTracker = new HashMap<Integer, String>();
	}
	
	// Sends the request for the next employee in the queue, or fires the
	// completion callback with the given message object when the queue is empty.
	private void buildNextRequest(MessageObject msgObject) {
		// The incoming message object is passed on to the completion callback unchanged.
		if (employeeQueue.isEmpty()) {
			// Queue is empty, report completion to user
			log(String.format("Employee queue is empty, countDownCounter is %d", countDownCounter));
			messageHandler.obtainMessage(MSG_CALLBACK, msgObject)
					.sendToTarget();
			return;
		}
		
		// Get the next employee in the queue. Who's first is of course decided by the
		// order in which they were inserted in the list
		String personID = employeeQueue.poll();
		// A null entry polled from the queue sends nothing and fires no message.
		if (personID != null) {
			TCRequestItem item = tcRequestMap.get(personID);
			doSendRequest(personID, item);
		}
		
		
	}


	@Override
	public void handleSuccessfulResponseInBackground(int responseId,
			RESTResponse response, int statusCode, Context context) {
		// Only exactly 200 counts as success. Any other code on a POST skips that person's PUT.
		updateTrackerAndFireNextMessage(responseId, null, statusCode == Status.SUCCESS_OK.getCode());
		
	}


	@Override
	public void handleFailedResponseInBackground(int responseId,
			RESTResponse response, int statusCode, Context context) {
		String errorMsg = defaultErrorMessage;
		
		// The response may be null, in which case the default error message is used
		businessException = (response == null) ? null : BusinessException.parseFromRepresentation(context, response.getRepresentation());
		if (businessException != null && businessException.reason != null) {
			errorMsg = businessException.reason;
		}
		
		// Success is judged from the status code alone, so a failure callback carrying 200 still
		// leads to the PUT.
		updateTrackerAndFireNextMessage(responseId, errorMsg, statusCode == Status.SUCCESS_OK.getCode());
	}
	
	private void updateTrackerAndFireNextMessage(int responseId, String errorMessage, boolean hasSucceeded) {
		// Package the next polling message with the current person ID
		String currentPersonID = tcRequestTracker.get(responseId);
		
		// IDs that are not in the tracker are ignored, such as a repeated response for one ID.
		if (currentPersonID != null) {
		
			// Removing the ID makes a second response with the same ID a no-op.
			tcRequestTracker.remove(responseId);
			countDownCounter--;
	
			TCRequestItem item = tcRequestMap.get(currentPersonID);
			// A finished PUT completes this person: either finish up or move
			// on to the next person
			if (item.verb == Method.PUT) {
				MessageObject msgObject = new MessageObject(currentPersonID, errorMessage, item);
				// Zero means this PUT was the last expected response.
				if (countDownCounter == 0) {
					messageHandler.obtainMessage(MSG_CALLBACK, msgObject).sendToTarget();
				} else {
					messageHandler.obtainMessage(MSG_SEND_NEXT_REQUEST, msgObject).sendToTarget();
				}
			}
			
			// A successful POST is followed by a PUT for the same person.
			// Otherwise we move to the next person
			if (item.verb == Method.POST) {
				if (hasSucceeded) {
					// The verb change is kept in the shared map entry, so the PUT URI and body
					// come from the same item.
					item.verb = Method.PUT;
					MessageObject msgObject = new MessageObject(currentPersonID, errorMessage, item);
					messageHandler.obtainMessage(MSG_SEND_PUT_REQUEST, msgObject).sendToTarget();
				} else {
					// The PUT for this person is skipped, so count it down as well
					countDownCounter--;
					MessageObject msgObject = new MessageObject(currentPersonID, errorMessage, item);
					messageHandler.obtainMessage(MSG_SEND_NEXT_REQUEST, msgObject).sendToTarget();
				}
			}
		}
	}

	@Override
	public void handleSuccessfulResponseInUI(int responseId,
			RESTResponse response, int statusCode, Context context) {
	}


	@Override
	public void handleFailedResponseInUI(int responseId, RESTResponse response,
			int statusCode, Context context) {
	}
	
	/**
	 * Adapts the parameter to that needed for calling the WebServiceRequest constructor
	 */
	private void doSendRequest(String personID, TCRequestItem tcRequestItem) {
		String uri = null;
		// A query string is appended, so reqURI must not already contain one.
		if (tcRequestItem.verb == Method.POST) {
			uri  = tcRequestItem.reqURI + "?returnTimecard=false&includeActivity=true";
		} else {
			// The action is formatted with its toString value.
			uri = tcRequestItem.reqURI + String.format("?action=%s", tcRequestItem.tcAction);
		}
		// get the responseID
		int newResponseID = countDownCounter;
		tcRequestTracker.put(newResponseID, personID);
		fireRequest(uri, tcRequestItem, newResponseID);
	}
	
	/**
	 * Sends a web service request using WebServiceRequest
	 * 
	 * @param URI Request Uri
	 * @param tcRequestItem Object that abstracts timecard requests.
	 * 				This is processed to extract the verb and data payload (body)
	 * @param rspID Response ID
	 */
	protected void fireRequest(String URI, TCRequestItem tcRequestItem, int rspID) {
		// firing the new request
		new WebServiceRequest(tcRequestItem.verb, URI,
				null, tcRequestItem.body, this, rspID, context).send();
	}
	private static void log(String msg) {
		AppLog.debug("KronosMobile", CLASSTAG + "-" + msg);
	}
	
}
