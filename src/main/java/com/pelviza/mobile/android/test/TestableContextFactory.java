package com.pelviza.mobile.android.test;

import android.content.Context;

/**
 * A utility class for getting TestableContexts, replaceable so that unit tests can supply their own.
 */
public class TestableContextFactory {

    /**
     * Package-private and non-final so tests can swap it. setFactory never leaves it null.
     */
    static TestableContextFactory FACTORY = new TestableContextFactory();

    /**
     * Access to the TestableContextFactory, for unit tests. Probably not useful in an active application.
     */
    public static TestableContextFactory factory() {
        return FACTORY;
    }

    /**
     * Sets the factory to a custom factory; null restores the default factory.
     */
    public static void setFactory(TestableContextFactory factory) {
        // Passing null restores a plain default factory, which undoes any test override.
        FACTORY = factory == null ? new TestableContextFactory() : factory;
    }

    /**
     * Returns a TestableContext instance for this application context.
     * 
     * @return instance
     */
    public static TestableContext instance(Context parentContext) {
        // Goes through factory(), so an overriding get in a replacement factory is the one used.
        return factory().get(parentContext);
    }

    /**
     * Constructor is protected so that only the factory and its subclasses can create instances.
     */
    protected TestableContextFactory() {
    }

    /**
     * Constructs a testable context. Protected so that subclasses can override it.
     */
    protected TestableContext get(Context parentContext) {
        return new TestableContext(parentContext);
    }
}
