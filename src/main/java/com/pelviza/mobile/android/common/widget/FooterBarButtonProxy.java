/*
 * Holds a button's label and click listener so they can be applied later to a Button or
 * ImageButton, and optionally remembers an associated view. The bindToView overloads copy the
 * stored values onto whatever widget is passed in, while setView and getView track one view
 * separately through a weak reference.
 */
package com.pelviza.mobile.android.common.widget;

import android.view.View;
import android.widget.Button;

import com.pelviza.mobile.android.widget.ImageButton;

import java.lang.ref.WeakReference;

public class FooterBarButtonProxy {
    private CharSequence text;
    private View.OnClickListener listener;
    /**
     * Weak, so this proxy does not keep the view alive; getView returns null if no view was ever
     * set or it has been collected.
     */
    private WeakReference<View> rView;

    public CharSequence getText()
    {
        return text;
    }

    public View.OnClickListener getListener()
    {
        return listener;
    }

    public View getView()
    {
        return rView!=null ? rView.get() : null;
    }

    public void setView(View v)
    {
        rView=new WeakReference<View>(v);
    }

    public void bindToView(Button btn) {
        btn.setOnClickListener(listener);
        btn.setText(text);
    }
    
    /**
     * Only the listener is applied here; the stored text is not used for image buttons.
     */
    public void bindToView(ImageButton btn) {
        btn.setOnClickListener(listener);
    }
    
    public FooterBarButtonProxy(CharSequence text, View.OnClickListener listener, View v) {
        super();
        this.text = text;
        this.listener = listener;
        if(v!=null)
        {
            rView=new WeakReference<View>(v);
        }
    }

    public FooterBarButtonProxy(CharSequence text, View.OnClickListener listener) {
        this(text, listener, null);
    }

}
