/*
 * Turns messages from the Baidu push library into Android intents for the shared push-notification
 * handling. Each broadcast intent is passed to a static listener bound to the current receiver
 * instance. The listener's onMessage parses the message JSON, copies chosen custom_content keys
 * into a new intent, runs processIntent, then calls the parent class's handleIntent. onBind
 * reports the registration outcome to the registration handler. The other callbacks do nothing.
 */
package com.pelviza.mobile.android.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.pelviza.mobile.android.logging.Logger;
import com.pelviza.mobile.android.services.push.RegistrationHandler;
import com.pelviza.mobile.android.services.ServiceRegistry;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduReceiver extends PushNotificationReceiver {

	private static MessageListener messageListener;

	/**
	 * Throws JSONException when msg is not a JSON object or has no "custom_content" object. Each
	 * of the seven keys is copied only if present, so callers must handle missing extras.
	 */
	protected Intent parseIntent(String msg) throws JSONException {
		Intent intent = new Intent();

		JSONObject json = new JSONObject(msg);
		JSONObject customContent = json.getJSONObject("custom_content");

		if (customContent.has("ID")) {
			intent.putExtra("ID", customContent.getString("ID"));
		}
		if (customContent.has("M")) {
			intent.putExtra("M", customContent.getString("M"));
		}
		if (customContent.has("B")) {
			intent.putExtra("B", customContent.getString("B"));
		}
		if (customContent.has("P")) {
			intent.putExtra("P", customContent.getString("P"));
		}
		if (customContent.has("D")) {
			intent.putExtra("D", customContent.getString("D"));
		}
		if (customContent.has("T")) {
			intent.putExtra("T", customContent.getString("T"));
		}
		if (customContent.has("AC")) {
			intent.putExtra("AC", customContent.getString("AC"));
		}

		return intent;
	}

	/**
	 * Hands the intent to the lazily created Baidu message listener.
	 */
	@Override
	synchronized protected void handleIntent(Context context, Intent intent) {
		// The listener is static; it is created again when it belongs to another BaiduReceiver
		// instance.
		if (messageListener == null || messageListener.getOwner() != this) {
			// The inner-class listener keeps a reference to the receiver that created it, so its
			// onMessage calls that receiver's parseIntent and processIntent.
			messageListener = new MessageListener();
		}
		messageListener.onReceive(context, intent);
	}

	/**
	 * Receives messages from the push notifications library.
	 */
	private class MessageListener extends PushMessageReceiver {

		private BaiduReceiver getOwner() {
			return BaiduReceiver.this;
		}

		@Override
		public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
			String errorString = "";
			// Success needs both errorCode 0 and a non-empty channelId. For example, errorCode 0
			// with an empty channelId still builds the error text "Baidu Push registration error :
			// 0 requestId : ...". The channelId is passed on in both cases.
			if (errorCode == 0 && !TextUtils.isEmpty(channelId)) {
				errorString = "Device registered, registration id=" + channelId;
			} else {
				errorString = "Baidu Push registration error : " + errorCode + " requestId : " + requestId;
			}
			Logger.debug("UKGMobile", errorString);

			((RegistrationHandler) ServiceRegistry.getInstance().getRegistrationHandler()).onRegistrationResult(RegistrationHandler.PUSH_TYPE, channelId, errorString);
		}

		@Override
		public void onUnbind(Context context, int errorCode, String requestId) {
			// intentionally empty
		}

		@Override
		public void onListTags(Context context, int errorCode, List tags, String requestId) {
			// intentionally empty
		}

		@Override
		public void onSetTags(Context context, int errorCode, List successTags, List failTags, String requestId) {
			// intentionally empty
		}

		@Override
		public void onDelTags(Context context, int errorCode, List successTags, List failTags, String requestId) {
			// intentionally empty
		}

		@Override
		public void onMessage(Context context, String message, String customContent) {

			// A null or empty message is dropped without logging.
			if (!TextUtils.isEmpty(message)) {
				try {
					Intent parsed = BaiduReceiver.this.parseIntent(message);
					Intent intent = BaiduReceiver.this.processIntent(parsed);

					// This calls the parent class's implementation on purpose; calling this
					// class's handleIntent would send the intent back into the listener.
					BaiduReceiver.super.handleIntent(context, intent);
				} catch (JSONException e) {
					Logger.error("UKGMobile", "Wrong json format", e);
				}
			}
		}

		@Override
		public void onNotificationArrived(Context context, String title, String description, String customContentString) {

		}

		@Override
		public void onNotificationClicked(Context context, String title, String description, String customContentString) {

		}
	}

}
