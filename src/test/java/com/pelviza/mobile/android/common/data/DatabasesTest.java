/*
 * Checks under Robolectric that values written through the data-access singleton and the default
 * mobile database read back unchanged. Each test writes with one call and asserts on the matching
 * read. The server-record test also expects the saved title among the listed keys. The
 * offline-user test expects lookups by user name only. The chunking test lowers the chunk size
 * before writing, so a value has to span several parts and be joined again.
 */
package com.pelviza.mobile.android.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.mobile.android.bean.RecordDetails;
import com.pelviza.mobile.android.offline.OfflineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's databases, opened as KronosMobile opens them, keep what is written through them. */
@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {

    @Test
    public void serverRecordSavedThroughDataAccessReadsBack() {
        RecordDetails server = new RecordDetails();
        server.setCode("http://127.0.0.1:8080/wfc");
        server.setTitle("Test server");
        DataAccess.getInstance().saveBean(server);
        DataAccess.getInstance().putRecord("http://127.0.0.1:8080/wfc", "<Logon apiversion=\"v1\"/>");

        assertEquals("Test server", DataAccess.getInstance().findBean("http://127.0.0.1:8080/wfc").getTitle());
        assertEquals("<Logon apiversion=\"v1\"/>", DataAccess.getInstance().findOtherValue("http://127.0.0.1:8080/wfc"));
        assertTrue(DataAccess.getInstance().listKeys().contains("Test server"));
    }

    @Test
    public void offlineUserIsFoundByUserNameWithItsOwnColumns() {
        MobileDatabase db = MobileDatabase.getDefaultInstance();
        // Only the user name is a lookup key here, so the later lookup by the person number 1001
        // must return null.
        db.addOrUpdateUser("jsmith", "1001", "B-77", true, System.currentTimeMillis());

        OfflineRecord user = db.getOfflineUser("jsmith");
        assertEquals("jsmith", user.getUserName());
        assertEquals("1001", user.getPersonNum());
        assertEquals("B-77", user.getBadgeNumber());
        assertTrue(user.isOfflineAllowed());
        assertNull(db.getOfflineUser("1001"));
    }

    @Test
    public void longValuesAreSplitIntoPartsAndJoinedBack() {
        MobileDatabase db = MobileDatabase.getDefaultInstance();
        // The URI values below are keyed by person number 1001, so that user is added first.
        db.addOrUpdateUser("jsmith", "1001", null, false, 0L);
        // With a chunk size of 4, the 22-character value below splits into 6 parts: five of 4 and
        // one of 2. The text is ASCII, so characters and bytes count alike.
        db.setChunkSize(4);

        db.putUriValue("1001", "/bridge/modules", "<Modules>abc</Modules>");
        assertEquals("<Modules>abc</Modules>", db.getUriValue("1001", "/bridge/modules"));

        // Overwriting with a shorter value, exactly one part of 4, checks that parts left over
        // from the longer value are not joined into the read.
        db.putUriValue("1001", "/bridge/modules", "<x/>");
        assertEquals("<x/>", db.getUriValue("1001", "/bridge/modules"));
        // A person number with nothing stored reads back as an empty string, not null.
        assertEquals("", db.getUriValue("1002", "/bridge/modules"));
    }
}
