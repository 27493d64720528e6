/*
 * Holds one process-wide factory in a static field. create() always goes through the current
 * instance, so a subclass installed with setInstance changes what every later create() call
 * returns.
 */
package com.pelviza.mobile.android.test;

import android.content.Context;

/**
 * Allows replacement of ActivityContextWrapper.
 */
public class ActivityContextWrapperFactory {
    
    static ActivityContextWrapperFactory instance = new ActivityContextWrapperFactory();
    
    static public ActivityContextWrapperFactory getInstance() {
        return instance;
    }
    
    public static ActivityContextWrapper create(Context baseCtx) {
        return getInstance().createContextWrapper(baseCtx);
    }

    /**
     * Set null to revert to default.
     */
    static public void setInstance(ActivityContextWrapperFactory instance) {
        // Passing null installs a fresh default factory instead of storing null, so getInstance
        // keeps returning a usable factory.
        ActivityContextWrapperFactory.instance = instance == null ? new ActivityContextWrapperFactory() : instance;
    }
    
    protected ActivityContextWrapperFactory() {
        // Derived classes can do their own initialization.
    }

    /**
     * A subclass overrides this to supply its own wrapper; the default builds a plain
     * ActivityContextWrapper around the given context.
     */
    protected ActivityContextWrapper createContextWrapper(Context baseCtx) {
        return new ActivityContextWrapper(baseCtx);
    }

}
