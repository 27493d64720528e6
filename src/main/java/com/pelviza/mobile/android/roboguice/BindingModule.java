/*
 * Guice module that tells the injector which class to build when code asks for each app service,
 * mostly by mapping an interface to its implementation. Every binding here is in singleton scope,
 * so all injection points served by one injector share a single instance of each service. Three
 * concrete classes are bound to themselves rather than to an interface; for them the binding only
 * adds the scope. Changing a target class here changes it for every consumer that injects the
 * interface.
 */
package com.pelviza.mobile.android.roboguice;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.pelviza.mobile.android.alerts.AlertCache;
import com.pelviza.mobile.android.alerts.AlertsMgr;
import com.pelviza.mobile.android.alerts.IAlertCache;
import com.pelviza.mobile.android.alerts.IAlertsMgr;
import com.pelviza.mobile.android.calendar.AndroidCalendarProvider;
import com.pelviza.mobile.android.calendar.ICalendarProvider;
import com.pelviza.mobile.android.common.data.DataCache;
import com.pelviza.mobile.android.common.data.IDataCache;
import com.pelviza.mobile.android.common.data.fetchers.FetcherFactory;
import com.pelviza.mobile.android.common.data.fetchers.IFetcherFactory;
import com.pelviza.mobile.android.emm.EMMConfigurationManager;
import com.pelviza.mobile.android.emm.RestrictionServiceMgr;
import com.pelviza.mobile.android.extensions.IconCache;
import com.pelviza.mobile.android.extensions.IconCacheIF;
import com.pelviza.mobile.android.geotagging.GeoTaggingMgr;
import com.pelviza.mobile.android.geotagging.IGeoTaggingMgr;
import com.pelviza.mobile.android.http.rest.timeout.ITimeoutMgr;
import com.pelviza.mobile.android.http.rest.timeout.TimeoutMgr;
import com.pelviza.mobile.android.location.IMockLocationDetector;
import com.pelviza.mobile.android.location.MockLocationDetector;
import com.pelviza.mobile.android.logon.ILogonMgr;
import com.pelviza.mobile.android.logon.LogonMgr;
import com.pelviza.mobile.android.punch.IIntouchPunchMgr;
import com.pelviza.mobile.android.punch.IntouchPunchMgr;
import com.pelviza.mobile.android.utils.AppPermissionsMgr;
import com.pelviza.mobile.android.utils.EmulatorDetector;
import com.pelviza.mobile.android.utils.GooglePlayMgr;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;
import com.pelviza.mobile.android.utils.IEmulatorDetector;
import com.pelviza.mobile.android.utils.IRootedDeviceDetector;
import com.pelviza.mobile.android.utils.RootedDeviceDetector;

public class BindingModule extends AbstractModule
{
    /**
     * Guice calls this when the injector is built from the module. If another module in the same
     * injector binds any of these types again, injector creation fails with a duplicate-binding
     * error.
     */
    @Override
    protected void configure()
    {
        // Each to() names the class Guice builds when the interface on the left is requested, and
        // in(Singleton.class) makes that one instance per injector.
        bind( IGeoTaggingMgr.class).to( GeoTaggingMgr.class ).in( Singleton.class );
        bind( ILogonMgr.class ).to( LogonMgr.class ).in( Singleton.class );
        bind( IAlertsMgr.class ).to( AlertsMgr.class ).in( Singleton.class );
        bind( IAlertCache.class).to( AlertCache.class ).in( Singleton.class );

        // As singletons, every consumer that injects IDataCache or IFetcherFactory gets the same
        // DataCache or FetcherFactory object.
        bind( IDataCache.class ).to( DataCache.class ).in( Singleton.class );
        bind( IFetcherFactory.class ).to( FetcherFactory.class ).in( Singleton.class );

        bind( IconCacheIF.class).to( IconCache.class ).in( Singleton.class );
        bind( IIntouchPunchMgr.class ).to( IntouchPunchMgr.class ).in( Singleton.class );

        // Untargeted bindings: these classes are injected by their own type. The binding is here
        // to make them singletons; without it Guice would still build them on demand, but as a new
        // instance per injection.
        bind( GooglePlayMgr.class ).in( Singleton.class );
        bind( EMMConfigurationManager.class).in( Singleton.class );
        bind( RestrictionServiceMgr.class).in( Singleton.class );

        // Each detector interface resolves to one shared detector instance for the injector's
        // lifetime.
        bind( IEmulatorDetector.class ).to( EmulatorDetector.class ).in( Singleton.class );
        bind( IRootedDeviceDetector.class ).to( RootedDeviceDetector.class ).in( Singleton.class );
        bind( IMockLocationDetector.class ).to( MockLocationDetector.class ).in( Singleton.class );

        bind( ICalendarProvider.class ).to( AndroidCalendarProvider.class ).in( Singleton.class );

        bind( ITimeoutMgr.class ).to( TimeoutMgr.class ).in( Singleton.class );

        // Any constructor dependencies of AppPermissionsMgr are resolved by the same injector, so
        // they get the bindings above.
        bind( IAppPermissionsMgr.class).to( AppPermissionsMgr.class ).in( Singleton.class );
    }
}
