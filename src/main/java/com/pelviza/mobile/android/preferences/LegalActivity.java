/*
 * Shows one legal notice as text: the caller passes a string resource id in the NOTICE_TEXT_EXTRA
 * extra, which becomes the title and selects an asset file whose bytes are read in full and
 * decoded as UTF-8 into the notice TextView. The home button finishes the activity.
 */
package com.pelviza.mobile.android.preferences;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class LegalActivity extends Activity {
	/**
	 * Maps each of the two notice string ids to its asset path; it is filled in onCreate before
	 * any read.
	 */
	private final Map<Integer, String> noticePaths = new HashMap<Integer, String>();
	public static final String NOTICE_TEXT_EXTRA = "_notice_text_extra_";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		noticePaths.put(R.string.preferences_about_legalosl, "notices/notices.jpg");
		noticePaths.put(R.string.preferences_about_legalkronos, "notices/eula.jpg");

		setContentView(R.layout.notices);
		Integer titleId = getIntent().getIntExtra(NOTICE_TEXT_EXTRA, 0);
		setTitle(titleId);
		((TextView) findViewById(R.id.notice_text)).setText(getNoticeAssetPath(titleId));
	}

	private String getNoticeAssetPath(int noticeId) {
		String noticePath = "";
		
		// Any id other than the two notices, including 0 when the extra is missing, leaves the
		// text empty.
		switch (noticeId){
			case R.string.preferences_about_legalkronos:
				noticePath = readNoticeText(R.string.preferences_about_legalkronos);
				break;
			case R.string.preferences_about_legalosl:
				noticePath = readNoticeText(R.string.preferences_about_legalosl);
				break;
			default:
		}
		
		return noticePath;
	}
	
	private String readNoticeText(int noticeId)
	{
		String rawText = "";

		InputStream textStream = null;
		String noticePath = noticePaths.get(noticeId);
		try
		{
			AssetFileDescriptor textDescriptor = getAssets().openFd(noticePath);
			textStream = textDescriptor.createInputStream();
			// The buffer is sized from the asset descriptor's length so one read covers the whole
			// file; a failed open or read returns the empty string.
			byte[] buffer = new byte[(int) textDescriptor.getLength()];

			textStream.read(buffer);
			rawText = new String(buffer, "UTF-8");
		}
		catch (IOException e)
		{
		}
		finally
		{
			if (textStream != null)
				try
				{
					textStream.close();
				}
				catch (Exception ignore)
				{
				}
		}

		return rawText;
	}
	
	/*
	 * Handles the home (up) button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onOptionsItemSelected(item);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
