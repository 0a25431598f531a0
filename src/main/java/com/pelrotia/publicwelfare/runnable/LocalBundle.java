/*
 * String-keyed store of arbitrary objects backed by a HashMap. Logic holds one shared instance.
 */
package com.pelrotia.publicwelfare.runnable;

import java.util.HashMap;
import java.util.Map;

public class LocalBundle {
    private Map<String, Object> mMap = new HashMap<String, Object>();

    public void put(String key, Object value) {
        mMap.put(key, value);
    }

    public void remove(String key) {
        mMap.remove(key);
    }

    /**
     * Returns null both for a missing key and for a key stored with null, and containsKey tells
     * these apart.
     */
    public Object get(String key) {
        return mMap.get(key);
    }

    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    public void clear() {
        mMap.clear();
    }
}
