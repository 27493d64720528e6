package com.pelviza.mobile.android.faq;

import android.content.Context;

import com.pelviza.mobile.android.extensions.ExtensionUtils;
import com.pelviza.mobile.android.file.KronosFileUtils;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds helper methods for processing FAQ json files from the FAQ web app
 */
public class FaqWebViewHelper {

    private static final String FAQ_DATA_PATH = "www/faq/dist/data/";

    public FaqWebViewHelper() {
    }

    /*
     * Returns the locale code for the current device.
     */
    public String getLocaleCode(Context context) {
        return ExtensionUtils.getLocaleForWeb(context);
    }

    /**
     * Accepts a string representing an assets json file with a .json extension and path to pull and extract the file as a String
     * @param context, the context
     * @param fileName, the string for the fileName
     * @return returns a string as a representation of JSON object's contents
     */
    protected String getJSONFileContents(Context context, String fileName) {
        // A missing or unreadable asset is logged by readFileFromAssets and comes back as empty
        // contents, so the empty check below turns it into an IllegalStateException.
        String strJSONFileContents = (KronosFileUtils.readFileFromAssets(fileName, context.getAssets())).toString();
        if (strJSONFileContents == null || strJSONFileContents.isEmpty()) {
            String message = "ERROR: json file \"" + fileName + "\" not found on native file system! ";
            throw new IllegalStateException(message);
        }

        return strJSONFileContents;
    }

    /**
     * Returns a mapping of the data contained in the locale's json file for version, title and description of the whats new item
     * @param context, the context
     * @return returns a map of the contents of the file
     */
    public Map<String, String> getWhatsNewData(Context context) throws JSONException {
        Map<String, String> dataMap = new HashMap<String, String>();

        String localeCode = getLocaleCode(context);
        // Chinese locales map to two files: exactly "zh_CN" uses "zh", and any other "zh" variant
        // (e.g. "zh_TW") uses "zh_HK". The locale code must have at least two characters.
        if (localeCode.substring(0, 2).equals("zh")) {
            if (localeCode.equals("zh_CN")) {
                localeCode = "zh";
            } else {
                localeCode = "zh_HK";
            }
        }
        // For example, "en_US" gives "www/faq/dist/data/en_US.json".
        String fileName = FAQ_DATA_PATH + localeCode + ".json";
        log("Whats New JSON Path = " + fileName);

        JSONObject json = null;
        // Throws JSONException if the file is not valid JSON. The getString calls also throw if
        // "question0", "answer0" or "version" is missing, so all three keys are required.
        json = new JSONObject(getJSONFileContents(context, fileName));
        log("Whats New JSON DATA = " + json);
        log("Whats New Title = " + json.getString("question0"));
        log("Whats New Description = " + json.getString("answer0"));
        log("Whats New Version = " + json.getString("version"));

        // Keys "title", "description" and "version" are the only entries in the returned map.
        dataMap.put("title", json.getString("question0"));
        dataMap.put("description", json.getString("answer0"));
        dataMap.put("version", json.getString("version"));

        return dataMap;
    }

    private static void log(String message) {
        AppLog.info("KronosMobile", "FaqWebViewHelper::" + message);
    }
}
