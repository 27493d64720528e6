/*
 * Reads the bundled FAQ data for the device locale and turns its first question, that question's
 * answer and a version into a "what's new" entry. loadWhatsNew takes the web locale from getLocale
 * and maps it to a JSON file under www/faq/dist/data/. It reads that file through readJsonAsset,
 * parses it, and copies three fields into a map keyed title, description and version.
 */
package com.pelviza.mobile.android.faq;

import android.content.Context;

import com.pelviza.mobile.android.extensions.ExtensionUtils;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.assets.AssetFiles;

public class WhatsNewLoader {

	private final static String DATA_DIR = "www/faq/dist/data/";

	private static void log(String message){
		AppLog.info("UKGMobile", "FaqWebViewHelper::"+message);
	}

	/**
	 * Returns the asset's text; an empty result throws IllegalStateException instead of returning.
	 */
	protected String readJsonAsset(Context context, String assetPath){
		String jsonString = AssetFiles.readAssetFile(assetPath, context.getAssets()).toString();
		if (jsonString == null || jsonString.isEmpty()) {
			// Assert state should never happen. fail and crash
			throw new IllegalStateException("ERROR: json file \""+assetPath+"\" not found on native file system! ");
		}
		return jsonString;
	}

	public String getLocale(Context context){
		return ExtensionUtils.getLocaleForWeb(context);
	}

	public Map<String, String> loadWhatsNew(Context context) throws JSONException {
		Map<String, String> whatsNewMap;
		String locale = getLocale(context);
		// Chinese locales share two files: exactly "zh_CN" becomes "zh", and any other locale
		// starting with "zh", such as "zh_TW", becomes "zh_HK". Other locales pass unchanged, so
		// "fr_FR" reads www/faq/dist/data/fr_FR.json. A locale shorter than two characters makes
		// substring throw.
		locale = locale.substring(0, 2).equals("zh") ? (locale.equals("zh_CN") ? "zh" : "zh_HK") : locale;

		// Retrieve current version information from WhatsNew JSON
		String jsonUrl = DATA_DIR + locale + ".json";
		log("Whats New JSON Path = " + jsonUrl);
		JSONObject whatsNewsJSON = new JSONObject(readJsonAsset(context, jsonUrl));
		log("Whats New JSON DATA = " + whatsNewsJSON);
		// getString throws JSONException when question0, answer0 or version is absent, so both the
		// logging and the map need all three keys.
		log("Whats New Title = " + whatsNewsJSON.getString("question0"));
		log("Whats New Description = " + whatsNewsJSON.getString("answer0"));
		log("Whats New Version = " + whatsNewsJSON.getString("version"));

		whatsNewMap = new HashMap<>();
		whatsNewMap.put("title", whatsNewsJSON.getString("question0"));
		whatsNewMap.put("description", whatsNewsJSON.getString("answer0"));
		whatsNewMap.put("version", whatsNewsJSON.getString("version"));

		return whatsNewMap;
	}
}
