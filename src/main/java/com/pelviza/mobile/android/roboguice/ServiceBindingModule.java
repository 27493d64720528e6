/*
 * Guice module that tells the injector which implementation to create whenever one of these types
 * is requested. Each binding is in Singleton scope, so one instance per injector is built on first
 * request and then shared by every class that injects that type. Changing a target here changes it
 * for every injection point at once.
 */
package com.pelviza.mobile.android.roboguice;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.pelviza.mobile.android.alerts.AlertCache;
import com.pelviza.mobile.android.alerts.AlertCache2;
import com.pelviza.mobile.android.alerts.AlertsEventListener;
import com.pelviza.mobile.android.alerts.AlertsManager;
import com.pelviza.mobile.android.calendar.CalendarProvider;
import com.pelviza.mobile.android.calendar.AndroidCalendarProvider;
import com.pelviza.mobile.android.common.data.CachedDataStore;
import com.pelviza.mobile.android.common.data.DataCache;
import com.pelviza.mobile.android.common.data.fetchers.DefaultFetcherFactory;
import com.pelviza.mobile.android.common.data.fetchers.FetcherFactory;
import com.pelviza.mobile.android.emm.EmmConfigurationManager;
import com.pelviza.mobile.android.emm.RestrictionServiceManager;
import com.pelviza.mobile.android.extensions.IconCache;
import com.pelviza.mobile.android.extensions.IconCacheIF;
import com.pelviza.mobile.android.geotagging.GeotaggingManager;
import com.pelviza.mobile.android.geotagging.GeotaggingManager2;
import com.pelviza.mobile.android.http.rest.timeout.SessionTimeoutController;
import com.pelviza.mobile.android.http.rest.timeout.SessionTimeoutManager;
import com.pelviza.mobile.android.location.MockLocationDetector;
import com.pelviza.mobile.android.location.MockLocationDetector2;
import com.pelviza.mobile.android.logon.LogonManager;
import com.pelviza.mobile.android.logon.LogonManager2;
import com.pelviza.mobile.android.punch.PunchByPhoneChecker;
import com.pelviza.mobile.android.punch.PunchResultListener;
import com.pelviza.mobile.android.utils.AppPermissionHelper;
import com.pelviza.mobile.android.utils.DeviceCheck;
import com.pelviza.mobile.android.utils.DeviceCheckImpl;
import com.pelviza.mobile.android.utils.EmulatorChecker;
import com.pelviza.mobile.android.utils.EmulatorDetector;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;
import com.pelviza.mobile.android.utils.PlayServicesChecker;

public class ServiceBindingModule extends AbstractModule
{
   @Override
   protected void configure()
   {
      // Bind interfaces to their implementation classes as singletons
      bind(GeotaggingManager2.class).to(GeotaggingManager.class).in(Singleton.class);
      // Injections of LogonManager receive LogonManager2. The direction is the reverse of the line
      // above, where GeotaggingManager2 is the requested type and GeotaggingManager the
      // implementation.
      bind(LogonManager.class).to(LogonManager2.class).in(Singleton.class);
      // Requests for AlertsEventListener get the shared AlertsManager instance.
      bind(AlertsEventListener.class).to(AlertsManager.class).in(Singleton.class);
      bind(AlertCache2.class).to(AlertCache.class).in(Singleton.class);
      bind(DataCache.class).to(CachedDataStore.class).in(Singleton.class);
      bind(FetcherFactory.class).to(DefaultFetcherFactory.class).in(Singleton.class);
      bind(IconCacheIF.class).to(IconCache.class).in(Singleton.class);
      bind(PunchResultListener.class).to(PunchByPhoneChecker.class).in(Singleton.class);
      // These three are concrete classes bound to themselves only to give them singleton scope.
      // Without these lines, each injection would build a new instance.
      bind(PlayServicesChecker.class).in(Singleton.class);
      bind(EmmConfigurationManager.class).in(Singleton.class);
      bind(RestrictionServiceManager.class).in(Singleton.class);
      bind(EmulatorChecker.class).to(EmulatorDetector.class).in(Singleton.class);
      bind(DeviceCheck.class).to(DeviceCheckImpl.class).in(Singleton.class);
      bind(MockLocationDetector.class).to(MockLocationDetector2.class).in(Singleton.class);
      bind(CalendarProvider.class).to(AndroidCalendarProvider.class).in(Singleton.class);
      // Session timeout control likewise resolves to one shared SessionTimeoutManager.
      bind(SessionTimeoutController.class).to(SessionTimeoutManager.class).in(Singleton.class);
      bind(IAppPermissionsMgr.class).to(AppPermissionHelper.class).in(Singleton.class);
   }
}
