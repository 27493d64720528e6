/*
 * Variant of ModuleContextParameters that keeps its context in ModuleContextControl's timecard
 * slot instead of the logon settings. It points the context GET at one module by adding a
 * TargetModuleID query parameter. The inherited load, compare and store steps reach this slot
 * through the overridden methods.
 */
package com.pelviza.mobile.android.preferences;

import com.pelviza.mobile.android.ModuleContextControl;
import com.pelviza.mobile.android.bean.ModuleContext;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.util.List;

public class TimecardModuleContextParameters extends ModuleContextParameters {

    private String targetModuleContextID;

    public TimecardModuleContextParameters(KMActivity act) {
        super(act);
    }

    @Override
    public ModuleContext get() {
        return ModuleContextControl.getTimecardModuleContext();
    }

    @Override
    public ModuleContext get(List<RESTResponseHandler> otherHandlers) {
        // The load goes through the server handlers, so the value returned below may still be
        // null.
        if (ModuleContextControl.getTimecardModuleContext() == null) {
            load(otherHandlers);
        }
        return ModuleContextControl.getTimecardModuleContext();
    }

    @Override
    public String getContextURI() {
        return "/bridge/modules/rest/{apiversion}/modules/context?TargetModuleID=" + targetModuleContextID;
    }

    @Override
    protected ModuleContext getCurrentModuleContext() {
        return ModuleContextControl.getTimecardModuleContext();
    }

    @Override
    public void storeParametersToLogonSettings(ModuleContext mc) {
        ModuleContextControl.setTimecardModuleContext(mc);
    }

    /**
     * Set this before any load, because getContextURI appends it as is; if unset, the URI ends in
     * "null".
     */
    public void setTargetModuleContextID(String targetModuleContextID) {
        this.targetModuleContextID = targetModuleContextID;
    }

}
