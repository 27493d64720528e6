/*
 * Maps notification type strings to handler classes and builds a ready handler for one alert.
 * create looks the type up, instantiates the class reflectively through its no-argument
 * constructor, then calls init, setAlertId and setType in that order. A type with no entry, or a
 * class that cannot be instantiated, yields null, so callers must handle a null handler.
 */
package com.pelviza.mobile.android.alerts.handlers;

import android.app.Activity;

import app.notification.NotificationType;

import com.pelviza.mobile.android.logging.AppLog;

import java.util.HashMap;
import java.util.Map;

public class AlertHandlerFactory {

	/**
	 * Keyed by each NotificationType's string form, so lookups must pass that exact string;
	 * several request types share TorAlertHandler.
	 */
	private static Map<String, Class<? extends AlertHandler>> HANDLERS = new HashMap<String, Class<? extends AlertHandler>>();
		
	static {
		HANDLERS.put(NotificationType.GEOTAGGING.toString(),                GeotaggingAlertHandler.class);
		HANDLERS.put(NotificationType.GLOBALTIMEOFF.toString(),				TorAlertHandler.class);
		HANDLERS.put(NotificationType.REQUEST_TO_COVER.toString(),			TorAlertHandler.class);
		HANDLERS.put(NotificationType.CHANGE_AVAILABILITY.toString(),		TorAlertHandler.class);
		HANDLERS.put(NotificationType.SHIFT_SWAP.toString(),				TorAlertHandler.class);
		HANDLERS.put(NotificationType.OPEN_SHIFT_REQUEST.toString(),		TorAlertHandler.class);
		HANDLERS.put(NotificationType.GLOBAL_OPEN_SHIFT_REQUEST.toString(),	TorAlertHandler.class);
		HANDLERS.put(NotificationType.SCHEDULE_POSTED.toString(),			ScheduleAlertHandler.class);
		HANDLERS.put(NotificationType.TcEditedByManager.toString(),			TimecardAlertHandler.class);
	}

	public static AlertHandler create(String type, Activity activity, AlertHandlerListener listener, String alertId ) {

		AlertHandler handler = null;
		
		try {
			Class<? extends AlertHandler> handlerClass = HANDLERS.get(type);
			if (handlerClass != null) {
				handler = handlerClass.newInstance();
				handler.init(activity, listener);
				handler.setAlertId(alertId);
				handler.setType(type);
			}
		} catch (Exception e) {
			// Exceptions are logged and not rethrown, so the caller sees the same result as for an
			// unmapped type when instantiation fails.
			AppLog.errorWithCause("UKGMobile", "Unable to create alert handler for type: "+ type, e);
		}
		
		return handler;
	}
}
