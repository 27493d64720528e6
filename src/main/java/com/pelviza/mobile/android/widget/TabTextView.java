/*
 * A text view for tab labels that sets its background drawable and text colour list from resources
 * in code. It also takes itself out of focus and click handling, so its parent handles those.
 */
package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

/**
 * Tab label whose background and text colours are applied in code, see
 * {@link #setTabUI(Context, int, int)}.
 */
public class TabTextView extends TextView {
    
    private void initTabStyle(Context context, AttributeSet attrs) {
        // Defaults applied at construction; setTabUI can be called later to replace both.
        setTabUI(context,R.drawable.editable_tab_bg ,R.color.editable_tab_text_color);        
    }

    public void setTabUI(Context context, int backgroundResource, int textColor)
    {
        this.setBackground(getResources().getDrawable(backgroundResource, null));
        // textColor must be a colour state list resource id, so the colour can differ by view
        // state.
        this.setTextColor(getResources().getColorStateList(textColor));
    }

    public TabTextView(Context context, AttributeSet attrs) {
        this(context, attrs,R.style.TabWidget);
    }
    
    public TabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        
        initTabStyle(context, attrs);
        // Not focusable and not clickable, so this view does not consume focus or clicks.
        this.setFocusable(false);
        this.setClickable(false);
    }

    
}
