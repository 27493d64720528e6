package org.apache.cordova;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for cordova-android 10's WebViewAssetLoader, which this build can't use (cordova-android
 * 10+ needs an AppCompatActivity host; the app's screens are plain activities, so the build keeps
 * 9.1.0): requests to http(s)://&lt;"hostname" preference&gt;/path are answered from the app's
 * assets www/path when that file exists; all others go to the network as before. A plugin loaded
 * at start (config.xml), working through Cordova 9's remapUri hook.
 */
public class HostnameAssetLoader extends CordovaPlugin
{
    private static final String WWW = "www";

    private boolean isAsset(final String path)
    {
        try
        {
            final InputStream in = this.cordova.getActivity().getAssets().open(WWW + path);
            in.close();
            return true;
        }
        catch (final IOException e)
        {
            return false;
        }
    }

    @Override
    public Uri remapUri(final Uri uri)
    {
        final String scheme = uri.getScheme();
        final String path = uri.getPath();
        if (("https".equals(scheme) || "http".equals(scheme)) && path != null
                && this.preferences.getString("hostname", "localhost").equals(uri.getAuthority()) && this.isAsset(path))
        {
            return Uri.parse("file:///android_asset/" + WWW + path);
        }
        return null;
    }
}
