/*
 * Creates the application under Robolectric, then reads each @Inject field that KronosMobile
 * declares and asserts it is non-null.
 */
package com.pelviza.mobile.android;

import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import com.google.inject.Inject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application starts: every field it injects is set from ServiceBindingModule's bindings. */
@RunWith(RobolectricTestRunner.class)
public class KronosMobileTest {

    @Test
    public void onCreateInjectsEveryField() throws Exception {
        KronosMobile app = (KronosMobile) RuntimeEnvironment.getApplication();
        // getDeclaredFields lists only this class's own fields, not inherited ones.
        for (Field field : KronosMobile.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class)) {
                field.setAccessible(true);
                // The field's name is the failure message, so it shows which injected field is
                // still null.
                assertNotNull(field.getName(), field.get(app));
            }
        }
    }
}
