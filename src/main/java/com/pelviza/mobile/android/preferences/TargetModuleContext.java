package com.pelviza.mobile.android.preferences;

import com.pelviza.mobile.android.ContextPopupBar;
import com.pelviza.mobile.android.bean.MobileContext;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.util.List;

/**
 * A version of the {@link ModuleContext} that works with module contexts
 */
public class TargetModuleContext extends ModuleContext {

    /**
     * Must be set before any load, because getPath appends it as written, including null.
     */
    private String targetModuleId;

    public TargetModuleContext( KMActivity parent ) {
        super( parent );
    }

    /**
     * Load the context from {@link ContextPopupBar}.
     * 
     * @return {@link MobileContext}
     */
    public MobileContext getTimeFrame() {
        // The state lives in ContextPopupBar's shared bean rather than the session.
        // sharedTimeFrame and sessionInfo are left untouched.
        return ContextPopupBar.getSharedBean();
    }

    public MobileContext getOrLoadTimeFrame( List<RestResultHandler> listener ) {
        if ( ContextPopupBar.getSharedBean() == null ) {
            // loadFromServer returns at once outside context mode, so this may still return null.
            loadFromServer( listener );
        }
        return ContextPopupBar.getSharedBean();
    }

    public String getPath() {
        // The module id is appended to the query string without encoding.
        return super.getPath() + "?TargetModuleID=" + targetModuleId;
    }

    @Override
    protected MobileContext peekTimeFrame() {
        return ContextPopupBar.getSharedBean();
    }

    /**
     * Store the current time frame value.
     * 
     * @param context
     *            The new {@link MobileContext} to be stored.
     */
    public void setTimeFrame( MobileContext context ) {
        ContextPopupBar.setSharedBean( context );
    }

    public void setTargetModuleId( String targetModuleId ) {
        this.targetModuleId = targetModuleId;
    }

}
