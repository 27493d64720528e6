/*
 * Android service whose lifetime controls GPS and network location listening. onCreate builds a
 * LocationSource per provider, each registering a listener with the shared LocationManager, and
 * onDestroy unregisters them. Fixes from the listeners, converted through the coordinate provider,
 * go into a static history capped at MAX_HISTORY_SIZE. getCurrentLocation adds last known fixes,
 * drops entries older than fifteen minutes and returns the best by LocationEntry ordering. Callers
 * start and stop the service with bindService, unbindService and toggleBinding, which consult the
 * feature gate; registered LocationCallbacks hear of provider changes, fixes and mock locations,
 * and all state is static.
 */
package com.pelviza.mobile.android.location;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.serviceproviders.CoordinateProviderFactory;
import com.pelviza.mobile.android.serviceproviders.coordinates.ICoordinateProvider;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import roboguice.RoboGuice;

public class KronosLocationService extends Service {
	/**
	 * Only getLocationManager assigns it here, so null means the service has not been created; the
	 * public queries then return null or false.
	 */
	static LocationManager locationManager;
	/**
	 * Null until onCreate and again after onDestroy.
	 */
	private static LocationSource gpsSource, networkSource;
	private static final int MAX_HISTORY_SIZE = 10;
	/**
	 * addListener keeps duplicates out, and a mock-location detection empties the list.
	 */
	static final List<LocationCallback> listeners = new ArrayList<LocationCallback>();
	private static final List<LocationEntry> locationHistory = new ArrayList<LocationEntry>();
	/**
	 * Contexts bound through bindService, used to ignore repeat binds until unbindService removes
	 * them.
	 */
	private static final HashSet<Context> boundContexts = new HashSet<Context>();
	private static final String TAG = KronosLocationService.class.getSimpleName();

	/**
	 * Appends each usable source's last known fix. Missing, unavailable or switched-off sources
	 * and fixes with a zero latitude or longitude are skipped; the end position doesn't matter
	 * because the list is sorted before use.
	 */
	private static void collectLastKnownLocations() {
		LocationSource sources[] = { gpsSource, networkSource };
		for (LocationSource source : sources) {
			Location location = null;
			if (source != null && source.enabled && source.providerEnabled) {
				location = source.getLastKnownLocation();
			}
			if (location == null || location.getLatitude() == 0d || location.getLongitude() == 0d) {
				continue;
			}
			locationHistory.add(new LocationEntry(location));
		}
		if (locationHistory.size() > MAX_HISTORY_SIZE) {
			trimLocationHistory();
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	public static void addListener(final LocationCallback callback) {
		if (!listeners.contains(callback)) {
			listeners.add(callback);
		}
	}

	/**
	 * The newest fix goes to the front; past ten entries the list is sorted and cut back to ten.
	 */
	public static void recordLocation(final Location location) {
		locationHistory.add(0, new LocationEntry(location));
		if (locationHistory.size() > MAX_HISTORY_SIZE) {
			trimLocationHistory();
		}
	}

	/**
	 * Binds only when location is allowed and this context is not already bound. Returns the
	 * connection, which the caller must keep for unbindService, or null when nothing was bound.
	 */
	public static ServiceConnection bindService(final Context context) {
		final boolean alreadyBoundToContext = boundContexts.contains(context);
		if (alreadyBoundToContext) {
			log("Attempt to bind service will be ignored, as it is already bound to this activity.");
		}
		if (DefaultLocationFeatureGate.getInstance().isLocationAllowed() && !alreadyBoundToContext) {
			log("Trying to bind the service.");
			boundContexts.add(context);
			ServiceConnection connection = null;
			final Intent service = new Intent(context, KronosLocationService.class);
			connection = new ServiceConnection() {

				@Override
				public void onServiceConnected(final ComponentName name, final IBinder service) {

				}

				@Override
				public void onServiceDisconnected(final ComponentName name) {

				}
			};
			// BIND_AUTO_CREATE creates the service if needed, which runs onCreate and starts the
			// providers.
			context.bindService(service, connection, Context.BIND_AUTO_CREATE);
			return connection;
		}
		log("Attempt to bind service will be ignored, as the location preference was disabled.");
		return null;
	}

	/**
	 * With no connection and either no stored choice or an allowed choice, it calls bindService,
	 * which still binds only when allowed, so an unset choice yields null. With a connection and
	 * either no choice or a refused choice, it unbinds and returns null; otherwise the connection
	 * is returned unchanged.
	 */
	public static ServiceConnection toggleBinding(final Context context, final ServiceConnection connection) {
		final LocationFeatureGate gate = DefaultLocationFeatureGate.getInstance();
		boolean preferenceSet = gate.isLocationPreferenceSet();
		boolean preferenceNotSet = !preferenceSet;
		boolean locationAllowed = gate.isLocationAllowed();
		boolean shouldBind = ((preferenceNotSet || locationAllowed) ? true : false) && connection == null;
		boolean shouldUnbind = ((preferenceNotSet || !locationAllowed) ? true : false) && connection != null;
		if (shouldBind) {
			return KronosLocationService.bindService(context);
		} else if (shouldUnbind) {
			KronosLocationService.unbindService(context, connection);
			return null;
		} else {
			return connection;
		}
	}

	/**
	 * Drops fixes timed more than MAX_AGE_MS before now; removing through the iterator keeps the
	 * loop valid.
	 */
	private static void removeStaleLocations() {
		final long now = System.currentTimeMillis();
		for (final Iterator<LocationEntry> iterator = locationHistory.iterator(); iterator.hasNext();) {
			final Location location = iterator.next().location;
			if (now - location.getTime() > LocationEntry.MAX_AGE_MS) {
				iterator.remove();
			}
		}
	}

	/**
	 * Sorts best first and takes the head; the history stays in that order afterwards.
	 */
	private static Location getBestLocation() {
		if (locationHistory.isEmpty()) {
			return null;
		}
		Location location = null;
		if (locationHistory.size() == 1) {
			location = locationHistory.get(0).location;
		} else {
			Collections.sort(locationHistory);
			location = locationHistory.get(0).location;
		}
		return location;
	}

	/**
	 * Returns null without a manager, without permission or without a switched-on provider. Adding
	 * last known fixes before removing stale ones means an old cached fix is filtered out too.
	 */
	public synchronized static Location getCurrentLocation(Context context) {
		if (locationManager == null) {
			return null;
		}
		LocationFeatureGate gate = DefaultLocationFeatureGate.getInstance();
		if (!gate.isLocationAllowed()) {
			return null;
		}
		if (!hasLocationFix(context)) {
			return null;
		}
		collectLastKnownLocations();
		removeStaleLocations();
		return getBestLocation();
	}

	/**
	 * Conversion and distance both come from the provider chosen by CoordinateProviderFactory.
	 */
	public static ICoordinateProvider getCoordinateProvider() {
		return CoordinateProviderFactory.getInstance().getProvider();
	}

	public static float distanceBetween(final Location source, final Location dest) {
		return getCoordinateProvider().getDistance(source, dest);
	}

	/**
	 * Caches the system LocationManager on the first call with a non-null context; later calls
	 * ignore the context.
	 */
	private static LocationManager getLocationManager(final Context context) {
		if (context != null && locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager;
	}

	/**
	 * Maps a fix back to its LocationProvider, or null when the manager, the fix or its provider
	 * name is missing.
	 */
	public static LocationProvider getLocationProvider(final Location location) {
		if (locationManager == null || location == null) {
			return null;
		}
		final String providerName = location.getProvider();
		LocationProvider provider = null;
		if (providerName != null) {
			provider = locationManager.getProvider(providerName);
		}
		return provider;
	}

	/**
	 * True if either source exists on the device and reports available; unlike hasLocationFix, it
	 * ignores the device setting switch.
	 */
	public static boolean isLocationEnabled(final Context context) {
		if (locationManager == null) {
			return false;
		}
		final LocationSource[] sources = { gpsSource, networkSource };
		for (final LocationSource source : sources) {
			if (source != null && source.enabled) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if either source is switched on in device settings, whether or not a fix has arrived.
	 */
	public static boolean hasLocationFix(final Context context) {
		if (locationManager == null) {
			return false;
		}
		final LocationSource[] sources = { gpsSource, networkSource };
		for (final LocationSource source : sources) {
			if (source != null && source.providerEnabled) {
				return true;
			}
		}
		return false;
	}

	/**
	 * After sorting best first, removing from the end drops the worst entries.
	 */
	private static void trimLocationHistory() {
		Collections.sort(locationHistory);
		while (locationHistory.size() > MAX_HISTORY_SIZE) {
			final int lastElem = locationHistory.size() - 1;
			locationHistory.remove(lastElem);
		}
	}

	private static void log(String value) {
		AppLog.info("TimekeepingApp", TAG + "::" + value);
	}

	/**
	 * Orders fixes so that "less" means better, which puts the preferred fix first in a sorted
	 * list.
	 */
	private static class LocationEntry implements Comparable<LocationEntry> {
		final Location location;
		private static final int MAX_AGE_MS = 15 * 60 * 1000;
		/**
		 * Fixes more than two minutes apart are ranked by time alone; within that window, accuracy
		 * and provider decide.
		 */
		private static final int TIME_WINDOW_MS = 2 * 60 * 1000;
		private static final int ACCURACY_THRESHOLD = 200;

		public LocationEntry(final Location location) {
			super();
			this.location = location;
		}

		/**
		 * Null-safe comparison of provider names; two nulls count as the same.
		 */
		private boolean sameProvider(final String provider, final String other) {
			if (provider == null) {
				return other == null;
			}
			return provider.equals(other);
		}

		@Override
		public int compareTo(final LocationEntry another) {
			final Location thisOne = this.location;
			final Location thatOne = another.location;
			long timeDiff = thisOne.getTime() - thatOne.getTime();
			final boolean outOfWindowPositive = timeDiff > TIME_WINDOW_MS;
			final boolean outOfWindowNegative = timeDiff < -TIME_WINDOW_MS;
			final boolean timePositive = timeDiff > 0;
			if (outOfWindowPositive) {
				return -1;
			} else if (outOfWindowNegative) {
				return 1;
			}
			int accDiff = (int) (thisOne.getAccuracy() - thatOne.getAccuracy());
			final boolean accuracyNegative = accDiff < 0;
			final boolean accuracyPositive = accDiff > 0;
			final boolean accuracyWorse = accDiff > ACCURACY_THRESHOLD;
			final boolean providerOK = sameProvider(thisOne.getProvider(), thatOne.getProvider());
			if (accuracyNegative) {
				return -1;
			} else if (timePositive && (!accuracyPositive)) {
				return -1;
			} else if (timePositive && (!accuracyWorse) && providerOK) {
				return -1;
			} else {
				return 1;
			}
		}

		@Override
		public boolean equals(final Object obj) {
			final boolean notNull = obj != null;
			final boolean canBeEntry = obj instanceof LocationEntry;
			return notNull && canBeEntry && compareTo((LocationEntry) obj) == 0;
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

		@Override
		public String toString() {
			return location.toString();
		}
	}

	public static void removeListener(final LocationCallback callback) {
		listeners.remove(callback);
	}

	/**
	 * Creates any missing source, each of which registers for updates, then calls every listener
	 * once with true and once with false. Throws IllegalStateException when no LocationManager can
	 * be obtained.
	 */
	private static synchronized void startProviders(final Context context) {
		LocationManager locationManager = getLocationManager(context);
		if (locationManager == null) {
			throw new IllegalStateException("LocationManager could not be started.");
		}
		if (gpsSource == null) {
			gpsSource = new LocationSource("gps");
		}
		if (networkSource == null) {
			networkSource = new LocationSource("network");
		}
		for (LocationCallback callback : listeners) {
			callback.onLocationUpdate(true);
			callback.onLocationUpdate(false);
		}
	}

	/**
	 * Unregisters and clears both sources, so hasLocationFix and isLocationEnabled report false
	 * afterwards, then notifies listeners as startProviders does.
	 */
	private static synchronized void stopProviders(final Context context) {
		LocationManager locationManager = getLocationManager(context);
		if (locationManager == null) {
			throw new IllegalStateException("LocationManager could not be started.");
		}
		if (gpsSource != null) {
			gpsSource.stopListening();
			gpsSource = null;
		}
		if (networkSource != null) {
			networkSource.stopListening();
			networkSource = null;
		}
		for (LocationCallback callback : listeners) {
			callback.onLocationUpdate(true);
			callback.onLocationUpdate(false);
		}
	}

	/**
	 * Ignores a null connection; otherwise forgets the context, so bindService can bind it again.
	 */
	public static void unbindService(final Context context, final ServiceConnection connection) {
		if (connection != null) {
			boundContexts.remove(context);
			context.unbindService(connection);
		}
	}

	/**
	 * One per provider name; a provider absent from the device leaves enabled false and registers
	 * no listener.
	 */
	static class LocationSource {
		String providerName;
		LocationProvider provider;
		LocationListener locationListener;
		boolean highAccuracy;
		boolean enabled; // provider is available on the device
		boolean providerEnabled; // provider is enabled in the device settings
		@Inject
		MockLocationDetector mockLocationDetector;
		@Inject
		IAppPermissionsMgr appPermissionsMgr;

		/**
		 * Needs locationManager already set by startProviders. Members are injected before the
		 * listener is built, because both the listener and the permission check use them; zero
		 * minimum time and distance request every fix.
		 */
		public LocationSource(final String providerName) {
			this.providerName = providerName;
			provider = locationManager.getProvider(providerName);
			RoboGuice.getInjector(KronosMobile.getInstance()).injectMembersWithoutViews(this);
			if (provider != null) {
				enabled = true;
				providerEnabled = locationManager.isProviderEnabled(providerName);
				// Only providers reporting ACCURACY_FINE count as high accuracy; callbacks receive
				// this flag on every change.
				highAccuracy = provider.getAccuracy() == Criteria.ACCURACY_FINE;
				locationListener = new LocationListener() {

					@Override
					public void onProviderDisabled(final String provider) {
						providerEnabled = false;
						for (final LocationCallback callback : listeners) {
							callback.onLocationUpdate(highAccuracy);
						}
					}

					@Override
					public void onProviderEnabled(final String provider) {
						providerEnabled = true;
						for (final LocationCallback callback : listeners) {
							callback.onLocationUpdate(highAccuracy);
						}
					}

					@Override
					public void onStatusChanged(final String provider, final int status, final Bundle extras) {
						// Any status other than AVAILABLE marks the source unusable until a later
						// status update.
						enabled = status == LocationProvider.AVAILABLE;
						for (final LocationCallback callback : listeners) {
							callback.onLocationUpdate(highAccuracy);
						}
					}

					@Override
					public void onLocationChanged(final Location location) {
						// A mock fix turns location off and drops all listeners; a real fix with
						// non-zero coordinates is converted before it is recorded.
						if (mockLocationDetector.isMockLocation(location)) {
							log("Mock location detected");
							onMockLocationDetected();
						} else {
							// Throw out 0,0 locations
							if (location.getLatitude() != 0 && location.getLongitude() != 0) {
								recordLocation(getCoordinateProvider().getConvertedLocation(location));
							}
						}
						// After a mock detection this list is already empty, so only real fixes
						// reach callbacks here.
						for (final LocationCallback callback : listeners) {
							callback.onLocationUpdate(highAccuracy);
						}
					}
				};
				if (appPermissionsMgr.hasLocationPermission() && appPermissionsMgr.isServiceAvailableOrSupported()) {
					locationManager.requestLocationUpdates(providerName, 0, 0, locationListener);
				}
			} else {
				enabled = false;
			}
		}

		/**
		 * Stores location as refused, calls onMockLocation on each listener and removes it through
		 * the iterator, then stops only this source's updates.
		 */
		private void onMockLocationDetected() {
			DefaultLocationFeatureGate.getInstance().setLocationAllowed(false);
			final Iterator<LocationCallback> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				final LocationCallback callback = iterator.next();
				callback.onMockLocation();
				iterator.remove();
			}
			stopListening();
		}

		/**
		 * Returns null without permission or service support; otherwise returns the provider's
		 * cached fix after conversion.
		 */
		public Location getLastKnownLocation() {
			if (appPermissionsMgr.hasLocationPermission() && appPermissionsMgr.isServiceAvailableOrSupported()) {
				final Location rawLocation = locationManager.getLastKnownLocation(providerName);
				return getCoordinateProvider().getConvertedLocation(rawLocation);
			}
			return null;
		}

		/**
		 * Leaves the fields as they are; stopProviders clears the source references itself.
		 */
		public void stopListening() {
			if (locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
		}
	}

	/**
	 * Both hooks default to no-ops, so subclasses override only what they need.
	 */
	public static abstract class LocationCallback {
		public void onLocationUpdate(final boolean highAccuracy) {
		}

		public void onMockLocation() {
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startProviders(this);
	}

	@Override
	public void onDestroy() {
		// Providers are stopped before the base teardown.
		stopProviders(this);
		super.onDestroy();
	}

}
