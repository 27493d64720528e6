/*
 * Holds the three strings of a chosen symbolic amount: its value id, symbolic id and display name.
 * It writes them to, and reads them from, a bundle under keys joined to a scope the caller gives.
 */
package com.pelviza.mobile.android.common.timecard;

import android.os.Bundle;

/**
 * A class that represents a symbolic amount in a Paycode entry, and takes care of storing and restoring its
 * value to a bundle.
 */
public class SymbolicAmount {

    private static final String symbolicAmountKey = PaycodeAmountController.class.getSimpleName()
                    + "_SYMBOLIC_AMOUNT";
    private static final String symbolicIdKey = PaycodeAmountController.class.getSimpleName() + "_SYMBOLIC_ID";
    private static final String symbolicDisplayKey = PaycodeAmountController.class.getSimpleName()
                    + "_SYMBOLIC_DISPLAY";

    public String valueId;
    public String symbolicId;
    public String displayName;

    // Helpers -----------------------------------------------------------------------------

    private String scopedKey(String scope, String key) {
        // Example: scope "PaycodeAmountController" with the id key gives
        // "PaycodeAmountController:PaycodeAmountController_SYMBOLIC_ID".
        return scope + ":" + key;
    }

    // Methods -----------------------------------------------------------------------------

    public void restore(String scope, Bundle savedInstance) {
        // save and restore must use the same scope; getString returns null for any missing key.
        valueId = savedInstance.getString(scopedKey(scope, symbolicAmountKey));
        symbolicId = savedInstance.getString(scopedKey(scope, symbolicIdKey));
        displayName = savedInstance.getString(scopedKey(scope, symbolicDisplayKey));

    }

    public void save(String scope, Bundle outState) {
        outState.putString(scopedKey(scope, symbolicAmountKey), valueId);
        outState.putString(scopedKey(scope, symbolicIdKey), symbolicId);
        outState.putString(scopedKey(scope, symbolicDisplayKey), displayName);
    }
}
