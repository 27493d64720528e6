/*
 * Maps each String key to an ordered list of values. put appends, so repeated values are kept, and
 * size counts keys, not values. For a known key, getAll returns the stored list itself, so
 * changing that list changes the map. For an unknown key it returns a new empty list, and first
 * returns null when nothing is stored.
 */
package com.pelviza.mobile.android.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiValueMap {

    private Map<String, List<String>> map = new HashMap<String, List<String>>();

    public void put(String key, String value) {
        List<String> values = map.get(key);
        if (values == null) {
            values = new ArrayList<String>();
            map.put(key, values);
        }
        values.add(value);
    }

    public int size() {
        return map.size();
    }

    public String first(String key) {
        List<String> values = map.get(key);
        if (values == null || values.size() <= 0) {
            return null;
        }
        return values.get(0);
    }

    public Set<String> keys() {
        return map.keySet();
    }

    public List<String> getAll(String key) {
        List<String> values = map.get(key);
        if (values == null) {
            return new ArrayList<String>();
        }
        return values;
    }
}
