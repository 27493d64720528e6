/*
 * Checks that a CardView built under a light Material theme takes the library's
 * cardview_light_background as its default background colour.
 */
package com.pelviza.mobile.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.cardview.widget.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** CardView reads its resources through the first commit's androidx.cardview.R, whose ids public.xml keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardViewResourcesTest {

    @Test
    public void cardGetsTheLibraryBackgroundColourAndStyle() {
        Application app = RuntimeEnvironment.getApplication();
        // The theme must be set before the card is built, because CardView picks its default
        // background in its constructor from the theme's colorBackground.
        app.setTheme(android.R.style.Theme_Material_Light);
        CardView card = new CardView(app);
        assertEquals(app.getColor(androidx.cardview.R.color.cardview_light_background), card.getCardBackgroundColor().getDefaultColor());
    }
}
