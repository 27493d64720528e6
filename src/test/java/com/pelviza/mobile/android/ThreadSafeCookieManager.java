package com.pelviza.mobile.android;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.webkit.ValueCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCookieManager;

/**
 * The device's CookieManager may be called from several threads at once, as the app's parallel
 * REST calls do (the offline data gather after each logon); Robolectric's RoboCookieManager may
 * not (its list throws ConcurrentModificationException). This shadow hands out one that is, with
 * the same cookies kept for each test.
 */
@Implements(CookieManager.class)
public class ThreadSafeCookieManager extends ShadowCookieManager {

	private static CookieManager instance;

	@Implementation
	protected static synchronized CookieManager getInstance() {
		if (instance == null) {
			instance = new Synchronized();
		}
		return instance;
	}

	@Resetter
	public static synchronized void reset() {
		instance = null;
	}

	private static class Synchronized extends RoboCookieManager {
		@Override
		public synchronized void setCookie(String url, String value) {
			super.setCookie(url, value);
		}

		@Override
		public synchronized void setCookie(String url, String value, ValueCallback<Boolean> callback) {
			super.setCookie(url, value, callback);
		}

		@Override
		public synchronized String getCookie(String url) {
			return super.getCookie(url);
		}

		@Override
		public synchronized String getCookie(String url, boolean privateBrowsing) {
			return super.getCookie(url, privateBrowsing);
		}

		@Override
		public synchronized void removeAllCookies(ValueCallback<Boolean> callback) {
			super.removeAllCookies(callback);
		}

		@Override
		public synchronized void removeSessionCookies(ValueCallback<Boolean> callback) {
			super.removeSessionCookies(callback);
		}

		@Override
		public synchronized void removeExpiredCookie() {
			super.removeExpiredCookie();
		}

		@Override
		public synchronized boolean hasCookies() {
			return super.hasCookies();
		}
	}
}
