package com.pelviza.mobile.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import com.google.inject.Inject;
import com.pelviza.mobile.android.common.data.ServerDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application starts: its server database is opened and every field it injects is set. */
@RunWith(RobolectricTestRunner.class)
public class KronosMobileTest {

    @Test
    public void onCreateInjectsEveryField() throws Exception {
        KronosMobile app = (KronosMobile) RuntimeEnvironment.getApplication();
        assertTrue(app.getDatabasePath(ServerDatabaseHelper.DB_NAME).exists());
        for (Field field : KronosMobile.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class)) {
                field.setAccessible(true);
                assertNotNull(field.getName(), field.get(app));
            }
        }
    }
}
