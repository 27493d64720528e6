/*
 * Multi-valued string map: each key holds a list of values in the order they were added, with
 * duplicates kept.
 */
package com.pelviza.mobile.android.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Extras {

    private Map<String, List<String>> extraMap = new HashMap<String, List<String>>();

    public void addExtra(String key, String value) {
        List<String> vals = extraMap.get(key);

        if (vals == null) {
            vals = new ArrayList<String>();
            extraMap.put(key, vals);
        }

        vals.add(value);
    }

    /**
     * An unknown key gets a fresh empty list that is not stored, so adding to it does not change
     * this object; a known key returns the live list.
     */
    public List<String> getExtras(String key) {
        List<String> vals = extraMap.get(key);

        if (vals == null) {
            vals = new ArrayList<String>();
        }

        return vals;
    }

    /**
     * First value added for the key, or null when there is none.
     */
    public String getExtra(String key) {
        List<String> vals = extraMap.get(key);
        String val = null;

        if (vals != null && vals.size() > 0) {
            val = vals.get(0);
        }

        return val;
    }

    public Set<String> getExtraKeys() {
        return extraMap.keySet();
    }

    /**
     * Counts keys, not values.
     */
    public int count() {
        return extraMap.size();
    }

}
