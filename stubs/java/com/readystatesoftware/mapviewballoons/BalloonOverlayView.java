/*
 * Builds a title view above a scrolling snippet in code; the inflater argument is never used here,
 * whereas the library's view inflates its balloon layout with it.
 */
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

/**
 * Stand-in for mapviewballoons' BalloonOverlayView (not served by any registry): a balloon with a
 * title bar and a scrollable HTML snippet (id balloon_item_snippet), offset upwards by the given
 * bottom offset in pixels.
 */
public class BalloonOverlayView extends FrameLayout {
    private final TextView title;
    private final TextView snippet;
    private boolean hideTitleBarWhenEmpty;

    public BalloonOverlayView(Context context, LayoutInflater inflater, int balloonBottomOffset) {
        super(context);
        setPadding(10, 0, 10, balloonBottomOffset);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        snippet = new TextView(context);
        snippet.setId(R.id.balloon_item_snippet);
        snippet.setVerticalScrollBarEnabled(true);
        snippet.setMovementMethod(new android.text.method.ScrollingMovementMethod());
        layout.addView(title);
        layout.addView(snippet);
        addView(layout);
    }

    public void setData(String titleText, String snippetText) {
        title.setText(titleText);
        title.setVisibility(hideTitleBarWhenEmpty && (titleText == null || titleText.isEmpty()) ? View.GONE : View.VISIBLE);
        snippet.setText(snippetText == null ? "" : Html.fromHtml(snippetText, Html.FROM_HTML_MODE_LEGACY));
    }

    public void setHideTitleBarWhenEmpty(boolean hide) {
        hideTitleBarWhenEmpty = hide;
        if (hide && title.getText().length() == 0) {
            title.setVisibility(View.GONE);
        }
    }
}
