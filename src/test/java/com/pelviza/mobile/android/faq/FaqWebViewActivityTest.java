/*
 * Checks the FAQ and what's-new content shipped in the app's assets. One test switches the default
 * locale and expects the what's-new title in French for Canadian French and in English for
 * Japanese, then restores the device locale. The other opens the FAQ from the pre-logon menu and
 * expects the web view to load an https localhost page. That page's request is answered by the web
 * view client from assets, and an outside link must leave the app as an ACTION_VIEW intent.
 */
package com.pelviza.mobile.android.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.cordova.CordovaWebViewFragment;
import com.pelviza.mobile.android.logon.PreLogonActivity;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FaqWebViewActivityTest
{
    /** A page's request for a URL, as the web view hands it to its client. */
    static WebResourceRequest get(final String url)
    {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void whatsNewFollowsTheDeviceLanguageElseEnglish() throws Exception
    {
        final Application app = RuntimeEnvironment.getApplication();
        final Locale device = Locale.getDefault();
        try
        {
            Locale.setDefault(Locale.CANADA_FRENCH);
            assertEquals("Quoi de neuf dans cette version ?", new WhatsNewLoader().loadWhatsNew(app).get("title"));
            // The test expects English as the fallback when the locale has no text of its own.
            Locale.setDefault(Locale.JAPAN);
            assertEquals("What's new in this version?", new WhatsNewLoader().loadWhatsNew(app).get("title"));
        }
        finally
        {
            // Restores the default locale even if an assertion fails, so later tests in the same
            // JVM do not run under Japanese.
            Locale.setDefault(device);
        }
    }

    @Test
    public void faqMenuOpensThePageFromTheAppsAssetsAndLinksOpenOutside() throws Exception
    {
        final Application app = RuntimeEnvironment.getApplication();
        final PreLogonActivity preLogon = openPreLogon();
        preLogon.onOptionsItemSelected(new RoboMenuItem(R.id.app_menu_faq));
        final FaqWebViewActivity faq = Robolectric.buildActivity(FaqWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        final WebView view = ((CordovaWebViewFragment) faq.getWebViewFragment()).getWebView();
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);

        final String url = shadowOf(view).getLastLoadedUrl();
        assertEquals("https://localhost/faq/dist/index.html?userLocale=en", url);
        // The page is on localhost, so its content comes from intercepting the request rather than
        // from a network fetch.
        final WebResourceResponse page = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, get(url));
        assertEquals("text/html", page.getMimeType());
        // The returned bytes are decoded as UTF-8 and checked for a snippet of the real asset
        // page.
        assertTrue(new String(page.getData().readAllBytes(), "UTF-8").contains("data/' + name + '.json"));
        assertEquals("Version 7.0.2", new WhatsNewLoader().loadWhatsNew(faq).get("version"));

        // A true return means the web view does not load the link itself; the activity starts an
        // outside viewer instead.
        assertTrue(faq.shouldOverrideUrl("https://help.example.test/faq"));
        final Intent link = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://help.example.test/faq", link.getDataString());
    }
}
