/*
 * Sets up process-wide state at startup and offers static helpers used across the app. The
 * constructor publishes the single Application object through instance, which the static helpers
 * for observers, resources and files dereference. onCreate loads the SQLCipher library, opens the
 * database, logs a startup banner, empties the temp directory and runs RoboGuice injection. It
 * then resets several preferences, registers the injected managers on a shared Observable and
 * posts APP_LAUNCH to them. Later session events reach the same observers through postEvent,
 * postUnauthorized and notifyEvent, while memory callbacks release the database connection and
 * save timeout state.
 */
package com.pelviza.mobile.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.inject.Inject;
import com.google.inject.Module;
import com.pelviza.mobile.android.alerts.AlertsEventListener;
import com.pelviza.mobile.android.broadcastreceiver.PhoneUnlockedReceiver;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.common.data.DataCache;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.common.data.ServerDatabaseHelper;
import com.pelviza.mobile.android.common.webview.WebViewCookieManager;
import com.pelviza.mobile.android.geotagging.GeotaggingManager2;
import com.pelviza.mobile.android.http.cache.CacheCleaner;
import com.pelviza.mobile.android.http.rest.timeout.SessionTimeoutController;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.logon.LogonManager;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.roboguice.ServiceBindingModule;
import com.pelviza.mobile.android.serviceproviders.IPushNotificationProvider;
import com.pelviza.mobile.android.serviceproviders.PushNotificationFactory;
import com.pelviza.mobile.android.utils.PlayServicesChecker;

import app.feature.FeatureFlags;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.Iterator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class KronosMobile extends Application
{
    /**
     * Set in the constructor; static helpers use it without a null check, so they may only run
     * after the Application object exists.
     */
    private static KronosMobile instance;
    /**
     * Becomes true once the system reports the UI hidden or a higher trim level, and is cleared
     * only through setLowMemory.
     */
    private static boolean lowMemory;
    /**
     * A Boolean object, so setExpired can also store null, which getExpired returns unchanged.
     */
    private Boolean expired = Boolean.FALSE;
    /**
     * Computed once at class load, so the locale inside is the one in effect then, and later
     * locale changes are not reflected.
     */
    private static String deviceInfo = buildDeviceInfo();
    private static final String TEMP_DIR_NAME = "KronosMobileTemp";
    private boolean debugEnabled;

    private Observable observable = new Observable()
    {
        // java.util.Observable delivers nothing unless its changed flag is set, so this override
        // sets it first. Each event therefore reaches all observers, synchronously on the calling
        // thread.
        public void notifyObservers( Object data )
        {
            setChanged();
            super.notifyObservers( data );
        }
    };

    // ========= Inject instances ============
    @Inject
    private SessionTimeoutController timeoutMgr;
    @Inject
    private PlayServicesChecker googlePlayMgr;
    @Inject
    private AlertsEventListener alertsMgr;
    @Inject
    private DataCache dataCache;
    @Inject
    private GeotaggingManager2 geoTaggingMgr;
    @Inject
    private LogonManager logonMgr;

    public KronosMobile()
    {
        instance = this;
    }

    public static boolean isDevBuild()
    {
        // A constant false, so onCreate skips initDevTools and showDebugToast shows nothing.
        return false;
    }

    public static boolean isLowMemory()
    {
        return lowMemory;
    }

    // Returns true if this is the google flavor of the app
    public static boolean isGoogleFlavor()
    {
        // Case-insensitive substring test on the flavor name; for example, a flavor named
        // "googleRelease" matches.
        return BuildConfig.FLAVOR.toLowerCase().contains("google");
    }

    public static boolean isRobolectric()
    {
        // A Robolectric run is detected by whether its runner class can be loaded. onCreate and
        // its helpers use this to warm up resources, and to skip the native library, its failure
        // log and push initialization.
        try
        {
            Class.forName( "org.robolectric.RobolectricTestRunner" );
            return true;
        }
        catch ( ClassNotFoundException e )
        {
            return false;
        }
    }

    private void warmUpResources()
    {
        // Loads one string resource while holding the application's lock; onCreate calls this only
        // under Robolectric.
        synchronized ( this )
        {
            getResources().getString( R.string.action_new );
        }
    }

    private void logStartup()
    {
        // Builds a single multi-line banner from BuildConfig values, plus one indented "name: ON"
        // or "name: OFF" line for each feature flag.
        FeatureFlags flags = FeatureFlags.getInstance();
        Set<String> names = flags.getFeatureNames();

        StringBuffer buffer = new StringBuffer();
        buffer.append( "===========================================" );
        buffer.append( "\n" );
        buffer.append( "KronosMobile starting up." );
        buffer.append( "\n" );
        buffer.append( "App Flavor: " + BuildConfig.FLAVOR );
        buffer.append( "\n" );
        buffer.append( "App Version Name: " + BuildConfig.VERSION_NAME );
        buffer.append( "\n" );
        buffer.append( "App version Code: " + BuildConfig.VERSION_CODE );
        buffer.append( "\n" );
        buffer.append( "Application ID: " + BuildConfig.APPLICATION_ID );
        buffer.append( "\n" );
        buffer.append( "Build Type: " + BuildConfig.BUILD_TYPE );
        buffer.append( "\n" );
        buffer.append( "Build Job: android.wfc.develop" );
        buffer.append( "\n" );
        buffer.append( "Datbase Version: 10" );
        buffer.append( "\n" );
        buffer.append( "Feature Swtiches:" );
        buffer.append( "\n" );

        Iterator<String> iterator = names.iterator();
        while ( iterator.hasNext() )
        {
            String key = iterator.next();
            String enabled = flags.isEnabled( key ) ? "ON" : "OFF";
            buffer.append( "   " + key + ": " + enabled + "\n" );
        }

        buffer.append( "===========================================" );

        AppLog.info( "UKGMobile", buffer.toString() );
    }

    public static void logLayoutName( int resId )
    {
        String name = "Unknown";
        try
        {
            // Maps a layout id back to its name by scanning the R.layout fields for a matching
            // int; for example, an id equal to R.layout.main logs "main.xml". With no match, or
            // when reflection fails, the name stays "Unknown".
            Field[] fields = R.layout.class.getFields();
            for ( Field f : fields )
            {
                int value = f.getInt( null );
                if ( value == resId )
                {
                    name = f.getName() + ".xml";
                    break;
                }
            }
        }
        catch ( Exception e )
        {
        }

        AppLog.info( "UKGMobileDebug", "  Layout Resource: " + name );
    }

    private static void purgeDirectory( File dir )
    {
        try
        {
            // Depth first: each subdirectory is emptied before its own delete, because File.delete
            // does not remove a non-empty directory. The directory passed in is emptied but kept,
            // and a failed delete is not reported.
            if ( dir != null && dir.exists() )
            {
                File[] files = dir.listFiles();
                if ( files != null )
                {
                    for ( File f : files )
                    {
                        if ( f.isDirectory() )
                        {
                            purgeDirectory( f );
                        }
                        f.delete();
                    }
                }
            }
        }
        catch ( Exception e )
        {
            AppLog.errorWithCause( "UKGMobile", "Exception purging directory: " + dir.getAbsolutePath(), e );
        }
    }

    public static void removeGlobalObserver( Observer observer )
    {
        // Static wrappers over the instance's observable, so the Application must already be
        // constructed.
        instance.observable.deleteObserver( observer );
    }

    public static void postEvent( SessionData data )
    {
        instance.notifyEvent( data );
    }

    public static void setLowMemory( boolean flag )
    {
        lowMemory = flag;
    }

    // Builds the device info as a JSON string
    public static String buildDeviceJson( String manufacturer, String model, String osApiLevel, String osVersion,
        String codeName )
    {
        // Resulting shape:
        // {"device":"android","manufacturer":…,"model":…,"os":{"osApiLevel":"33","osVersion":"13","osCodeName":"TIRAMISU"},"locale":"en_US"}.
        // With Android's org.json, a null argument removes that key rather than storing null.
        JSONObject json = new JSONObject();

        try
        {
            // Add device type (currently always android)
            json.put( "device", "android" );

            // Add manufacturer name (ex: 'Samsung')
            json.put( "manufacturer", manufacturer );

            // Add model name (ex: 'SCH-1535')
            json.put( "model", model );

            // Add the Android OS details as an embedded object.
            JSONObject objOS = new JSONObject();
            objOS.put( "osApiLevel", osApiLevel );
            objOS.put( "osVersion", osVersion );
            objOS.put( "osCodeName", codeName );
            json.put( "os", objOS );

            // Add device's language settings
            json.put( "locale", Locale.getDefault().toString() );
        }
        catch ( JSONException e )
        {
            // On a JSONException, the keys added so far are still returned.
            e.printStackTrace();
        }

        return json.toString();
    }

    public static void addGlobalObserver( Observer observer )
    {
        instance.observable.addObserver( observer );
    }

    // Build the device info string for this device
    public static String buildDeviceInfo()
    {
        // The API level is passed as a decimal string, for example "33".
        return buildDeviceJson( Build.MANUFACTURER, Build.MODEL, Integer.toString( Build.VERSION.SDK_INT ),
            Build.VERSION.RELEASE, getOsCodeName() );
    }

    // Reads a value from the optional DebugMode class, falling back to the default
    private static String readDebugSetting( String methodName, String defaultValue )
    {
        String value = defaultValue;

        try
        {
            // Calls a static no-argument method by name on the optional DebugMode class; invoke
            // ignores the receiver for a static method. Any failure, such as a missing class or
            // method or a non-String result, falls back to defaultValue.
            Class c = Class.forName( "com.pelviza.mobile.android.DebugMode" );
            Method m = c.getMethod( methodName, new Class[] {} );

            value = (String) m.invoke( c, (Object[]) null );
        }
        catch ( Exception e )
        {
        }

        return value;
    }

    /*
     * Creates the notification channel on API 26 and above
     */
    private void createNotificationChannel()
    {
    	// Channels exist only from API 26. Creating a channel whose id already exists updates its
    	// name and description rather than adding a second channel.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    	{
        	// Create the NotificationChannel
	    	String id = getResources().getString( R.string.default_notification_channel_id);
	    	CharSequence name = getResources().getString( R.string.default_notification_channel_name );
	    	String description = getResources().getString( R.string.default_notification_channel_description );
	    	int importance = NotificationManager.IMPORTANCE_DEFAULT;
	    	NotificationChannel mChannel = new NotificationChannel(id, name, importance);
	    	mChannel.setDescription( description );
	    	NotificationManager notificationManager = getInstance().getSystemService( NotificationManager.class );	    	
	    	notificationManager.createNotificationChannel( mChannel );	
    	}
    }
    
    /**
     * Used to create a common file - scratch paper - for temporary use across the app. This file will always be
     * discarded at app startup. It will not persist between app starts!
     */
    public static File createTempFile( String fileName )
    {
        // A null name becomes "km_<current millis>.tmp". Any file already at the path is deleted,
        // and the returned File is not created on disk. Everything in this directory is purged at
        // the next startup.
        if ( fileName == null )
            fileName = "km_" + System.currentTimeMillis() + ".tmp";

        String filePath = getTempDir().getAbsolutePath() + "/" + fileName;

        File file = new File( filePath );

        if ( file.exists() )
        {
            file.delete();
        }

        return file;
    }

    public static void showDebugToast( Context ctx, String message )
    {
        if ( isDevBuild() )
        {
            Toast.makeText( ctx, message, Toast.LENGTH_SHORT ).show();
        }
    }

    public static void showDebugMessage( String message )
    {
        KronosMobile.showDebugToast( getInstance(), message );
    }

    private static void purgeTempDir()
    {
        File tempDir = getTempDir();
        purgeDirectory( tempDir );
    }

    public static boolean isAutoLogon()
    {
        // parseBoolean gives true only for "true" in any letter case; anything else, including the
        // fallback when DebugMode is absent, gives false.
        return Boolean.parseBoolean( readDebugSetting( "doAutoLogon", "false" ) );
    }

    /*
     * Attempts to install an up-to-date security provider on API 19 and below.
     */
    private void installSecurityProvider()
    {
        // Check play service availability
        if (googlePlayMgr.isAvailable()) {

        	// The provider update runs only on API 19 and below, and only when Play services are
        	// available. Repairable or missing Play services are printed, not rethrown.
        	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
        		try {
                    ProviderInstaller.installIfNeeded(this);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
        	}
        }
    }

    public static KronosMobile getInstance()
    {
        return instance;
    }

    public static String getDebugPassword()
    {
        return readDebugSetting( "debugPassword", "" );
    }

    // Returns device model and os info packaged as JSON string
    public static String getDeviceInfo()
    {
        return deviceInfo;
    }

    private static String getOsCodeName()
    {
        String osCodeName = "";

        // Scans Build.VERSION_CODES for a constant equal to the running API level; because there
        // is no break, the last match in field order wins, for example TIRAMISU for SDK_INT 33.
        // getInt ignores its argument for static fields, and a field that fails to read keeps -1
        // and never matches.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for ( Field field : fields )
        {
            String fieldName = field.getName();
            int fieldValue = -1;

            try
            {
                fieldValue = field.getInt( new Object() );
            }
            catch ( Exception ignore )
            {
            }

            if ( fieldValue == Build.VERSION.SDK_INT )
            {
                osCodeName = fieldName;
            }
        }

        return osCodeName;
    }

    // Temporary directory of the app, created if missing
    public static File getTempDir()
    {
        KronosMobile instance = KronosMobile.getInstance();

        // getExternalFilesDir returns null when external storage is unavailable, and internal
        // storage is then used instead.
        File dir = instance.getExternalFilesDir( null );

        if ( dir == null )
        {
            dir = instance.getFilesDir();
        }

        File tempDir = new File( dir + "/" + TEMP_DIR_NAME );

        if ( !tempDir.exists() )
        {
            // mkdir creates only the final level; its parent is the app files directory obtained
            // above.
            tempDir.mkdir();
        }
        return tempDir;
    }

    public static String getUserAgent()
    {
        return instance.getResources().getString( R.string.http_user_agent );
    }

    public static void postUnauthorized()
    {
        // Delivered synchronously to every registered observer, in the same way as postEvent.
        SessionData data = new SessionData( SessionData.SessionEvent.UNAUTHORIZED_RESPONSE );
        instance.notifyEvent( data );
    }

    private void initPushNotifications()
    {
        IPushNotificationProvider provider = PushNotificationFactory.getInstance().getProvider();
        // The provider is obtained on every run, but initialize is skipped under Robolectric.
        if ( !isRobolectric())
        {
            provider.initialize();
        }
    }

    private void initDatabase()
    {
        try
        {
            // The native library must be loaded before the database is initialised. Throwable is
            // caught because a failed load is an Error, not an Exception. Under Robolectric the
            // SQLCipher stand-in needs no native library.
            if ( !isRobolectric() )
            {
                System.loadLibrary( "sqlcipher" );
            }
            getDataStore().openDatabase();
        }
        catch ( Throwable e )
        {
            // A load or open failure is logged and startup continues; under Robolectric it is not
            // logged at all.
            if ( !isRobolectric() )
            {
                AppLog.errorWithCause( "UKGMobile", "Failed to initialize database.", e );
            }
        }
    }

    private void onMemoryLevel( int level )
    {
        // TRIM_MEMORY_UI_HIDDEN and every higher level, including the background levels, mark low
        // memory and save the timeout manager's enabled flag and last ping time to preferences.
        if ( level >= TRIM_MEMORY_UI_HIDDEN )
        {
            lowMemory = true;
            AppPreferences.setTimeoutMgrEnabled( KronosMobile.this, timeoutMgr.isEnabled() );
            AppPreferences.setLastPingTime( KronosMobile.this, timeoutMgr.getLastPingMillis() );
        }

    }

    public boolean isDebugEnabled()
    {
        return debugEnabled;
    }

    public void notifyEvent( SessionData sessionData )
    {
        observable.notifyObservers( sessionData );
    }

    public void removeObserver( Observer observer )
    {
        observable.deleteObserver( observer );
    }

    public void setExpired( Boolean expired )
    {
        this.expired = expired;
    }

    public void setDebugEnabled( Boolean debugEnabled )
    {
        this.debugEnabled = debugEnabled;
    }

    public void addObserver( Observer observer )
    {
        observable.addObserver( observer );
    }

    public AlertsEventListener getAlertsManager()
    {
        return this.alertsMgr;
    }

    protected Module createGuiceModule()
    {
        // Protected, so a subclass can give the injector in onCreate a different binding module.
        return new ServiceBindingModule();
    }

    /**
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Runs first, before the database and injection work.
        ContextHooks.onAppStart( this );

        boolean isTesting = isRobolectric();
        if ( isTesting )
        {
            warmUpResources();
        }

        if ( isDevBuild() )
        {
            initDevTools();
        }

        // The database is opened before the banner is logged and before injection.
        initDatabase();

        logStartup();

        purgeTempDir(); // Remove any temporary files left from the last session

        try
        {
            // The @Inject fields used below (googlePlayMgr, alertsMgr and the other observers) are
            // populated here. If injection fails, the error is only logged.
            // RoboGuice 3 looks for annotation databases made by its compile-time processor,
            // which this build doesn't run.
            RoboGuice.setUseAnnotationDatabases( false );
            RoboGuice.getOrCreateBaseApplicationInjector( this, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule( this ), createGuiceModule() );
            RoboInjector injector = RoboGuice.getInjector( this );
            injector.injectMembersWithoutViews( this );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            AppLog.errorWithCause( "UKGMobile", "Unable to inject.", e );
        }

        // Needs googlePlayMgr from the injection above, as do installSecurityProvider and the
        // observer registrations below, so all of them must stay after it.
        googlePlayMgr.refreshStatus(this);

        installSecurityProvider();

        // Every launch starts with offline, demo mode and demo files switched off and, further
        // down, authentication cleared, whatever was stored before.
        AppPreferences.setOfflineEnabled( this, false );
        DateTimeFormatHelper.initHelper( this );
        Formatting.setDefaultContext( this );

        AppPreferences.setDemoFilesUnpacked( this, false );
        AppPreferences.setDemoMode( this, false );

        // Sets 12-hour time format on a background thread instead of the main thread that runs
        // onCreate.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground( Void... params )
            {
                DateTimeFormatHelper.setTwentyFourHour( KronosMobile.this, false );
                return null;
            }
        }.execute( new Void[0] );

        // Global (non-activity) observers
        observable.addObserver( OfflineMgr.getInstance() );
        // All six observers are registered before APP_LAUNCH is posted, so each one receives it.
        observable.addObserver( alertsMgr );
        observable.addObserver( dataCache );
        observable.addObserver( logonMgr );
        observable.addObserver( geoTaggingMgr );
        observable.addObserver( timeoutMgr );

        notifyEvent( new SessionData( SessionData.SessionEvent.APP_LAUNCH ) );
        // USER_PRESENT reaches only receivers registered at run time.
        registerReceiver( new PhoneUnlockedReceiver(), new IntentFilter( Intent.ACTION_USER_PRESENT ) );

        // Cleared only after APP_LAUNCH has been delivered to the observers.
        AppPreferences.setAuthenticated( this, false );

        // Enable cookies
        android.webkit.CookieManager.getInstance().setAcceptCookie( true );
        // Installs a process-wide java.net cookie handler, so java.net HTTP connections use
        // WebViewCookieManager and accept all cookies.
        CookieHandler.setDefault( new WebViewCookieManager( null, CookiePolicy.ACCEPT_ALL ) );

        CacheCleaner.clearDatabases( this );
        createNotificationChannel();

        initPushNotifications();
    }

    @Override
    public void onTrimMemory( int level )
    {
        super.onTrimMemory( level );

        // Only the background, moderate and complete levels release the database connection; every
        // level is then passed on to onMemoryLevel.
        if ( level == TRIM_MEMORY_BACKGROUND || level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_COMPLETE )
        {
            MobileDatabase.getDefaultInstance().releaseConnection();
        }

        onMemoryLevel( level );
    }

    public Boolean getExpired()
    {
        return expired;
    }

    protected ServerDatabaseHelper getDataStore()
    {
        // Protected hook that initDatabase opens the database through; a subclass can return
        // another helper.
        return ServerDatabaseHelper.getInstance();
    }

    /**
     * Empty; onCreate calls it only when isDevBuild returns true.
     */
    private void initDevTools()
    {
    }
}
