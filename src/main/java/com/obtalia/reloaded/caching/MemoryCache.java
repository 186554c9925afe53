package com.obtalia.reloaded.caching;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the most recently used values in memory, by key. Safe to use from several threads.
 */
public class MemoryCache<T> {

    private static final int MAX_ENTRIES = 20;

    private final Map<String, T> entries = new LinkedHashMap<String, T>(16, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, T> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    /** The value kept for the key, or null. */
    public synchronized T get(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, T value) {
        entries.put(key, value);
    }
}
