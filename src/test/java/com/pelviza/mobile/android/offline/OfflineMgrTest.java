/*
 * Checks the offline-logon rule and the callbacks a sync watcher hears. The first test fakes
 * online logons by posting ONLINE_LOGIN session events. It then flips the rule twice: once by
 * caching a modules entry, once by logging on a second user. The second test logs on to a real
 * stub server and runs a synchronizer whose watcher records each stage callback by name, in order.
 */
package com.pelviza.mobile.android.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.JobTestSupport;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.WorkforceServer;

/** Offline logon is allowed only to the last online user, when the server allowed it and modules are cached. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMgrTest {

    /**
     * Fakes an online logon by posting the session event the app listens for, with a LogonResponse
     * carrying the person id and the server's offline flag.
     */
    private static void logOnOnline(String userName, String personId, boolean offlineAllowed) {
        LogonResponse logon = new LogonResponse();
        logon.personId = personId;
        logon.offlineAllowed = offlineAllowed;
        SessionData online = new SessionData(SessionData.SessionEvent.ONLINE_LOGIN);
        online.put(SessionData.USER_NAME, userName);
        online.put(SessionData.SERVER_NAME, "http://127.0.0.1:8080/wfc");
        online.put(SessionData.LOGON_BEAN, logon);
        KronosMobile.postEvent(online);
    }

    @Test
    public void onlyTheLastOnlineUserWithCachedModulesMayLogOnOffline() {
        KronosMobile app = KronosMobile.getInstance();
        logOnOnline("amy", "11", true);
        OfflineMgr mgr = OfflineMgr.getInstance();
        // The server allowed offline use, yet Amy is refused, because nothing is cached under
        // person 11's modules URI yet.
        assertFalse(mgr.userAllowedToLogonOffline("amy"));

        String modules = AppPreferences.getCapability(app, "/bridge/modules/rest/{apiversion}/modules");
        // Even an empty Modules element stored under the modules capability URI counts as cached
        // modules for person 11.
        MobileDatabase.getDefaultInstance().putUriValue("11", modules, "<Modules/>");
        assertTrue(mgr.userAllowedToLogonOffline("amy"));

        logOnOnline("bob", "12", true);
        // Bob's online logon makes him the last online user, so Amy is refused although nothing
        // here removed her cached modules.
        assertFalse(mgr.userAllowedToLogonOffline("amy"));
    }

    @Test
    public void aWatcherOnHomeHearsTheGatherEndOnce() throws Exception {
        WorkforceServer server = WorkforceServer.start(0);
        try {
            JobTestSupport.releaseDevice();
            HomeActivity home = JobTestSupport.logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
            List<String> heard = new ArrayList<String>();
            OfflineDataSynchronizer.IDataSyncWatcher watcher = new OfflineDataSynchronizer.IDataSyncWatcher() {
                public void onGatherStart() { heard.add("gather start"); }
                public void onGatherEnd() { heard.add("gather end"); }
                public void onUploadStart() { heard.add("upload start"); }
                public void onUploadEnd() { heard.add("upload end"); }
                public void onSyncDone() { heard.add("done"); }
                // The progress callbacks record nothing, so only the stage events enter the list.
                public void onGatherProgress(int progress) { }
                public void onUploadProgress(int progress) { }
            };
            // Runs on the home activity with the default database; the watcher is the only view of
            // its progress.
            new OfflineDataSynchronizer(home, watcher, MobileDatabase.getDefaultInstance()).execute();
            JobTestSupport.waitFor(() -> heard.contains("done"));
            // Matching the exact list proves three things: the order, that gather end is heard
            // once, and that no upload callback comes in this run.
            assertEquals(Arrays.asList("gather start", "gather end", "done"), heard);
        } finally {
            server.stop();
        }
    }
}
