/*
 * Base activity for logon screens. On create it registers a global observer that flags server URI
 * changes and posts an interactive-logon-begin event. On each resume it either finishes at once
 * with RESULT_CANCELED and the server-changed extra, or it clears the offline and authenticated
 * flags, works out whether offline login is allowed, and starts a logon through the subclass's
 * loginToServer. The user name comes from pending offline data if there is any, otherwise from the
 * stored user name on the first resume only; with multi-server enabled it is read from the current
 * server's record instead. The two flags survive recreation through the saved-state bundle.
 */
package com.pelviza.mobile.android.logon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.RecordDetails;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.common.data.DataAccess;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.offline.OfflineRecord;
import com.pelviza.mobile.android.offline.OfflinePrefs;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.DefaultSettingsStore;
import com.pelviza.mobile.android.preferences.LogonStore;
import com.pelviza.mobile.android.preferences.SharedLogonInfoStore;
import com.pelviza.mobile.android.punch.IntouchPunchActivity;
import com.pelviza.mobile.android.punch.PunchResultListener;
import com.pelviza.mobile.android.test.ActivityContextWrapperFactory;
import com.pelviza.mobile.android.widget.CustomAlertBuilder;

import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the base class for implementing different types of logon
 * activities.
 */
public abstract class BaseLogonActivity extends KMActivity implements LogonListener
{
	/**
	 * Extra key in the result intent that tells the caller whether the server changed while this
	 * screen was shown; onResume sets it on both outcomes.
	 */
	public static String serverChangedExtra = "server.changed";
	/**
	 * Bundle key for the saved state; onCreate restores both flags only when this key is present.
	 */
	private static final String serverChangedKey = "server.changed";
	private static final String usernameInitializedKey = "username.has.been.initialized";
	private static LogonStore preferencesStore = new SharedLogonInfoStore();
	public static String webViewConnectionErrorKey = "webview.connection.error";

	@Inject
	protected LogonManager logonMgr;

	private Observer serverObserver;

	@Inject
	private DemoLogon demoLogon;
	
	@Inject
    private PunchResultListener intouchPunchMgr;

	/**
	 * Set only by the global observer when a server URI change event arrives, and checked on every
	 * resume.
	 */
	private boolean serverChanged = false;

	/**
	 * Stops the stored-user logon from running again on later resumes; it is kept in the saved
	 * state, so a recreated activity does not repeat it either.
	 */
	private boolean usernameInitialized = false;

	/**
	 * Filled by loadOfflineState from the last online user's record; it stays null when there is
	 * no such record.
	 */
	private String offlineUserName = null;

	private boolean offlineLoginAllowed = false;
	
	@Override
	protected void handleIntent(Timestamped data)
	{
	}

	private void openLaunchActivity()
	{
		// The launch activity is started through the wrapper's context, and then this screen
		// finishes with RESULT_OK.
		Intent intent = new Intent(this, LaunchActivity.class);
		ActivityContextWrapperFactory.create(this).startActivity(intent);
		finishWithResult();
	}

    public static LogonResponse createLogonResult(Context ctx, String url, String username, String password)
	{
		return LogonManager2.logon(ctx, url, username, password);
	}

	@Override
	public void onLogonSuccess()
	{
	}

	@Override
	public void onLogonStarted()
	{
	}

	/**
	 * Launches the demo/trial mode screen.
	 */
	private void launchDemoMode()
	{
		// This activity is passed both as the context and as the logon listener, with a fresh
		// default settings store; the busy state is set after the demo logon starts.
		demoLogon.logon(this, new DefaultSettingsStore(), this);
		setBusy();
	}

	private void loginOffline()
	{
		SessionData successEvent;
		// The offline-login event carries the stored user name to observers before the launch
		// activity opens.
		successEvent = new SessionData(SessionData.SessionEvent.OFFLINE_LOGIN);
		successEvent.put("UserName", AppPreferences.getUsername(this));
		notifyObservers(successEvent);
		openLaunchActivity();
	}
    
    
    private void saveLastOfflinePerson(String userName)
    {
    	// Null or empty names are ignored. Otherwise the name is written as the description of the
    	// current server's record and also stored under the server URL.
    	if(!TextUtils.isEmpty(userName))
        {
            String url = AppPreferences.getServerUrl(this);
            RecordDetails rc = getDataManager().findBean(url);
            AppLog.error("UKGMobile", "Multi server feature status is = " + KMActivity.isMultiServerEnable + " and current logged in server =jdjd883%7kkd" + url + "ldkhd75577");
            rc.setDescription(userName);
            AppLog.error("UKGMobile", "Multi server feature status is = " + KMActivity.isMultiServerEnable + " and last offline person is =hkkkdkd" + userName + "djsjdk");
            getDataManager().updateBean(rc);
        	
        	DataAccess.getInstance().putOther(AppPreferences.getServerUrl(KronosMobile.getInstance()), userName);
        }
    }

	private void loadOfflineState()
	{
		// Offline login is allowed only when the offline option is on and the last online user may
		// still log on offline. For example, option on but user not permitted gives false. With no
		// last-user record, both fields keep their earlier values.
		boolean okToGoOffline = OfflineMgr.getInstance().isOfflineOptionEnabled();
		OfflineRecord offlineRecord = OfflineMgr.getInstance().getLastOnlineUser();
		if(offlineRecord != null)
		{
			offlineUserName = offlineRecord.getUserName();
			boolean isRecordAvailable = OfflineMgr.getInstance().userAllowedToLogonOffline(offlineUserName);
			if(okToGoOffline && isRecordAvailable)
			{
				offlineLoginAllowed = true;
			}
			else
			{
				offlineLoginAllowed = false;
			}
		}
	}

	protected DataAccess getDataManager()
	{
		return DataAccess.getInstance();
	}

	protected int getHttpStatusCode()
	{
		// Returns 0 when the intent has no status code extra.
		return getIntent().getIntExtra("http.status.code", 0);
	}

	protected void showOfflineActionPrompt()
	{
		String alertTitle = getResources().getString(R.string.offline_action_prompt_title);
		String alertMessage = getResources().getString(R.string.offline_action_prompt_text);
		CustomAlertBuilder builder = new CustomAlertBuilder(this);
		builder.setTitle(alertTitle).setMessage(alertMessage).setIcon(null);
		// Yes runs the offline login; No has a null listener, so it only dismisses the dialog.
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				loginOffline();
			}
		});
		builder.setNegativeButton(android.R.string.no, null);
		builder.show();
	}

	protected boolean isOfflineLoginAllowed()
	{
		return offlineLoginAllowed;
	}

	protected boolean isServerOffline()
	{
		// Returns false when the extra is absent.
		return getIntent().getBooleanExtra("server.is.offline", false);
	}

	/**
	 * Starts the logon for the given user name.
	 * @param username
	 * @param isWPKSession
	 */
	protected abstract void loginToServer(String username, Boolean isWPKSession);

	/**
	 * Finish the activity setting the result to RESULT_OK.
	 */
	protected void finishWithResult()
	{
		setResult(RESULT_OK);
		finish();
	}

	protected void finishLogon()
	{
		// The server is marked before the result is set and the activity finishes.
		applyLogonServer();
		setResult(RESULT_OK);
		AppPreferences.LogonMode logonMode = AppPreferences.getLogonMode(this);
		// A missing mode is treated as OTHER. A TOKEN mode leaves the logon flag untouched; any
		// other mode sets it true only for the one mode compared on the next call.
		if (logonMode == null)
		{
			logonMode = AppPreferences.LogonMode.OTHER;
		}
		if (!logonMode.equals(AppPreferences.LogonMode.TOKEN))
		{
			AppPreferences.setKronosLogon(this, logonMode.equals(AppPreferences.LogonMode.KRONOS));
		}
		finish();
	}

	protected void applyLogonServer()
	{
		String url = AppPreferences.getServerUrl(this);
		// The base class passes true here; a subclass may override this to pass false.
		logonMgr.markWfcManaged(this, url, true);
	}

	protected void logonToCurrentServer(boolean isWPKSession)
	{
		DataAccess dataAccess = getDataManager();
		// The record is keyed by the current server URL, and its description holds the user name
		// saved by saveLastOfflinePerson.
		RecordDetails currentServer = dataAccess.findBean(AppPreferences.getServerUrl(KronosMobile.getInstance()));
	     
		/* The record of the current server holds the user name stored for it */
		String username = currentServer.getDescription();
		loginToServer(username, isWPKSession);
	}

	protected void setOfflineMenuItemVisible(MenuItem menuItem, String targetPersonNum)
	{
		if (menuItem != null)
		{
			// The item is visible only when offline login is allowed and the target person equals
			// the user with offline data. An empty target or a null offline user hides it, and a
			// null item is skipped.
			boolean userHasStoredData = (offlineUserName != null && !TextUtils.isEmpty(targetPersonNum) && offlineUserName.equals(targetPersonNum)) ? true : false;
			if (offlineLoginAllowed && userHasStoredData)
			{
				menuItem.setVisible(true);
			}
			else
			{
				menuItem.setVisible(false);
			}
		}
	}

	/**
	 * On back pressed, returns result code RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Offline mode is switched off on every create, and again on every resume.
		AppPreferences.setOfflineEnabled(this, false);

		if (savedInstanceState != null && savedInstanceState.containsKey(serverChangedKey))
		{
			serverChanged = savedInstanceState.getBoolean(serverChangedKey, false);
			usernameInitialized = savedInstanceState.getBoolean(usernameInitializedKey, false);
		}

		// listen for server URI change events
		serverObserver = new Observer()
		{
			public void update(Observable observable, Object data)
			{
				// Payloads that are not session events, and any other event type, are ignored; the
				// flag is only ever set to true here.
				if (data instanceof SessionData)
				{
					SessionData sessionEvent = (SessionData) data;
					if (sessionEvent.getEvent().equals(SessionData.SessionEvent.SERVER_URI_CHANGED))
					{
						serverChanged = true;
					}
				}
			}
		};

		// Registered here and removed in onDestroy, so the observer lives exactly as long as the
		// activity.
		KronosMobile.addGlobalObserver(serverObserver);
		KronosMobile.postEvent(new SessionData(SessionData.SessionEvent.INTERACTIVE_LOGIN_BEGIN));
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.logon_page_menu, menu);
        
        // Reset password is always hidden and disabled on the logon screen.
        MenuItem resetPassword = menu.findItem(R.id.app_menu_reset_password);
        if(resetPassword != null)
        {
            resetPassword.setEnabled(false);
            resetPassword.setVisible(false);
        }
        
        MenuItem inTouchBadge = menu.findItem(R.id.app_menu_inTouchBadge);
        // The punch badge is shown only when the punch listener allows it for the running SDK
        // level.
        boolean allowInTouchPunch = intouchPunchMgr.handlePunchResult(Build.VERSION.SDK_INT, this);
        inTouchBadge.setVisible(allowInTouchPunch);
        
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		KronosMobile.removeGlobalObserver(serverObserver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.app_menu_demo:
			launchDemoMode();
			return true;
		case R.id.app_menu_go_offline:
			showOfflineActionPrompt();
			return true;
		case R.id.app_menu_inTouchBadge:
            startActivity(new Intent(this, IntouchPunchActivity.class));
            return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// After a server change, the caller gets RESULT_CANCELED with the extra set to true, and
		// the return skips the logon entirely.
		if (serverChanged)
		{
			Intent intent = new Intent();
			intent.putExtra(serverChangedExtra, true);
			setResult(RESULT_CANCELED, intent);
			finish();
			return;
		}
		else
		{
			// Otherwise the result is preset to RESULT_OK with the extra false, so a plain finish
			// reports that the server did not change.
			serverChanged = false;

			Intent intent = new Intent();
			intent.putExtra(serverChangedExtra, serverChanged);
			setResult(RESULT_OK, intent);
		}

		// Each resume starts unauthenticated and reloads the offline state before the logon screen
		// event is sent.
		AppPreferences.setOfflineEnabled(this, false);
		AppPreferences.setAuthenticated(this, false);
		loadOfflineState();
		notifyObservers(new SessionData(SessionData.SessionEvent.SHOW_LOGON_SCREEN));

		// start the logon with the user of the pending offline data, or else with the stored user name
		if(OfflineMgr.getInstance().offlineDataExists())
        {
            OfflinePrefs offlineSettings = new OfflinePrefs(this);
            
            DataAccess.getInstance().setFlag(AppPreferences.getServerUrl(this));
            String offlineUser = offlineSettings.getLastOfflineUserName();
            AppLog.error("UKGMobile", "Multi server feature status is = " + KMActivity.isMultiServerEnable + " and setting offline punch entry for =&^%(^%SHH7uos" + offlineUser + "ansjHDHD&&&$%$#");
            // Without multi-server, the offline user is saved as the server's last person and
            // logged on with false. With multi-server, the name stored in the current server's
            // record is used instead.
            if(!KMActivity.isMultiServerEnable)
            {
            	saveLastOfflinePerson(offlineUser);
            	loginToServer(offlineUser, false);
            }
            else
            {
            	logonToCurrentServer(false);
            }
        }
        else if (!usernameInitialized)
        {
            String currentUsername = AppPreferences.getUsername(this);
            AppLog.error("UKGMobile", "Multi server feature status is = " + KMActivity.isMultiServerEnable + " and offline punches not present for =&%^$#@)&*%99gor" + currentUsername + "abcvd+@+@#$%&");
            if(!KMActivity.isMultiServerEnable)
            {
            	saveLastOfflinePerson(currentUsername);
            	// The stored user name logs on with true. Unlike the offline branch, this runs
            	// only once per activity because of usernameInitialized.
            	loginToServer(currentUsername, true);
            }
            else
            {
            	logonToCurrentServer(true);
            }
            usernameInitialized = true;
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Both flags are saved so a recreated activity neither misses a server change nor repeats
		// the first logon.
		outState.putBoolean(serverChangedKey, serverChanged);
		outState.putBoolean(usernameInitializedKey, usernameInitialized);
	}

}
