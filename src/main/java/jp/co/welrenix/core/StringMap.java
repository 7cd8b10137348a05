/*
 * Thin wrapper over a Hashtable from strings to strings. get returns null for an absent key, and
 * Hashtable throws NullPointerException on a null key or value.
 */
package jp.co.welrenix.core;

import java.util.Hashtable;

public class StringMap {
    private Hashtable<String, String> entries;

    public StringMap() {
        this.entries = new Hashtable<>();
    }

    public String get(String key) {
        return this.entries.get(key);
    }

    public void put(String key, String value) {
        this.entries.put(key, value);
    }

    public boolean contains(String key) {
        return this.entries.containsKey(key);
    }
}
