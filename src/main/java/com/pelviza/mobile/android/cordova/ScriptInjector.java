package com.pelviza.mobile.android.cordova;

import android.content.res.AssetManager;
import android.webkit.JavascriptInterface;

import com.pelviza.mobile.android.logging.AppLog;

import app.assets.AssetFiles;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves www/ assets to page JavaScript. The plugin list in cordova_plugins.js is cut down to the
 * whitelist.
 */
public class ScriptInjector
{
    private static final String wwwRoot        = "www/";
    private static final String pluginsFile    = "cordova_plugins.js";

    private static final String metadataStartMarker = "// TOP OF METADATA";
    private static final String metadataEndMarker   = "// BOTTOM OF METADATA";

    private static final Pattern exportsPattern = Pattern.compile(
            "module\\.exports\\s*=\\s*(\\[.*?\\]);", Pattern.DOTALL);

    private AssetManager                          assetManager;
    /**
     * Holds a <plugin-id,null> key value list
     */
    Map<String, Void> pluginWhitelist;

    public ScriptInjector(final AssetManager assetManager, final Map<String, Void> pluginWl)
    {
        this.assetManager = assetManager;
        this.pluginWhitelist = pluginWl;
    }

    private String readWwwFile(final String fileName)
    {
        final String completePath = wwwRoot + fileName;
        final String result = AssetFiles.readAssetFile(completePath, this.assetManager).toString();
        if (result == null || result.isEmpty())
        {
            throw new IllegalStateException("ERROR: javascript file \"" + completePath +
                    "\" not found on native file system! This indicates a packaging error " +
                    "in the support mechanism for Cordova Extensions");
        }
        return result;
    }

    private String buildPluginsScript()
    {
        // The exports array is filtered by the name taken from each id. The metadata is filtered
        // by its keys directly.
        String script = AssetFiles.readAssetFile(wwwRoot + pluginsFile, this.assetManager).toString();

        try
        {
            // retrieve the plugin array and remove plugins that we don't
            // support
            JSONArray plugins = parseExportsArray(script);
            final JSONArray supportedPlugins = new JSONArray();
            for (int i = 0; i < plugins.length(); ++i)
            {
                final JSONObject plugin = (JSONObject) plugins.get(i);
                final String pluginName = pluginIdToName((String) plugin.get("id"));
                if (this.pluginWhitelist.containsKey(pluginName))
                {
                    supportedPlugins.put(plugin);
                }
            }
            plugins = supportedPlugins;
            // retrieve the meta data too, and remove plugins we don't support
            final JSONObject metadata = parseMetadata(script);
            final JSONObject supportedMetadata = new JSONObject();
            final Iterator<String> keys = metadata.keys();
            while (keys.hasNext())
            {
                final String plugin = keys.next();
                if (this.pluginWhitelist.containsKey(plugin))
                {
                    supportedMetadata.put(plugin, metadata.get(plugin));
                }
            }

            // put the updated values back into the cordova_plugins.js file
            script = replaceExports(script, plugins);
            script = injectMetadata(script, supportedMetadata);
        }
        catch (final JSONException e)
        {
            AppLog.error("SampleApp", "Invalid JSON for module.exports in cordova_plugins.js");
            // On bad JSON the page gets an empty script rather than the unfiltered plugin list.
            script = "";
        }
        return script;
    }

    /**
     * Find the cordova_plugins.js module.exports array.
     *
     * @param script
     *            cordova_plugins.js contents
     * @return the module.exports array, or null if it is not found
     * @throws JSONException
     *             if the array cannot be parsed as JSON
     */
    static JSONArray parseExportsArray(final String script) throws JSONException
    {
        final Matcher matcher = exportsPattern.matcher(script);
        if (matcher.find())
        {
            final String plugins = matcher.group(1);
            return new JSONArray(plugins);
        }

        return null;
    }

    /**
     * Find the cordova_plugins.js metadata string.
     *
     * @param script
     *            cordova_plugins.js contents
     * @return the metadata object from within cordova_plugins.js
     * @throws JSONException
     *             if the JSON String cannot be parsed as JSON
     */
    static JSONObject parseMetadata(final String script) throws JSONException
    {
        // Expects the start marker before the end marker. The text between them must be a single
        // JSON object.
        final int startIndex = script.indexOf(metadataStartMarker) + metadataStartMarker.length();
        final int endIndex = script.indexOf(metadataEndMarker);
        final String metadataJsonString = script.substring(startIndex, endIndex);
        return new JSONObject(metadataJsonString);
    }

    /**
     * Converts the plugin id to the "name". Fragile-ish, but assume the id is
     * along the lines of <name>.<class>.
     */
    static String pluginIdToName(final String id)
    {
        // Only the part after the last dot is cut. "a.b.C" gives "a.b", and an id without a dot
        // throws.
        return id.substring(0, id.lastIndexOf("."));
    }

    private static String injectMetadata(final String original, final JSONObject jsonObject)
    {
        // Both markers are kept. Only the text between them is replaced, placed on its own lines.
        final int startIndex = original.indexOf(metadataStartMarker) + metadataStartMarker.length();
        final int endIndex = original.indexOf(metadataEndMarker);

        final String firstHalf = original.substring(0, startIndex);
        final String secondHalf = original.substring(endIndex, original.length());

        final StringBuilder result = new StringBuilder(firstHalf).append(AssetFiles.LINE_SEPARATOR).append(
                jsonObject.toString()).append(AssetFiles.LINE_SEPARATOR).append(secondHalf);
        return result.toString();
    }

    /**
     * Replace the module.exports array in cordova_plugins.js with the provided
     * plugins
     *
     * @param original
     *            cordova_plugins.js contents
     * @param plugins
     *            the supported plugins
     * @return the script with module.exports replaced
     */
    private static String replaceExports(final String original, final JSONArray plugins)
    {
        final String moduleExports = "module.exports = " + plugins.toString() + ";";
        final Matcher matcher = exportsPattern.matcher(original);
        // Only the first module.exports assignment is replaced.
        return matcher.replaceFirst(moduleExports);
    }

    /**
     * Retrieves JavaScript contents for a JSInterface accessor; the plugin
     * list is filtered by the whitelist.
     *
     * @param fileName
     *            &mdash; the javascript file to retrieve.
     * @return the javascript string
     * @throws IllegalStateException
     *             if the file is missing or empty
     */
    @JavascriptInterface
    public String getJavaScriptFileContents(final String fileName)
    {
        // Any name that contains cordova_plugins.js, including one with a path, gets the filtered
        // build. All other names are read from www/ unchanged.
        if (fileName.contains(pluginsFile))
        {
            return buildPluginsScript();
        }
        return readWwwFile(fileName);
    }
}
