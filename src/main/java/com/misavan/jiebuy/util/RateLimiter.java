/*
 * Keeps a fixed-window counter per key. isRateLimited looks up the key's entry, starts or resets
 * its window from the caller-supplied timestamp, and counts calls. putEntry creates entries and
 * bounds the map by evicting the oldest keys in insertion order. keyOrder and entries must hold
 * the same keys, since eviction removes from both together.
 */
package com.misavan.jiebuy.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RateLimiter {

    private int windowMillis = 5 * 1000;
    private int maxEntries = 1000;
    private int maxCount = 10;

    private List<String> keyOrder = new LinkedList<String>();
    private Map<String, Entry> entries = new HashMap<String, Entry>();

    public RateLimiter(int windowMillis, int maxEntries, int maxCount) {
        this.windowMillis = windowMillis;
        this.maxEntries = maxEntries;
        this.maxCount = maxCount;
    }

    /**
     * Timestamps come from the caller, so any clock works as long as it uses the same units as
     * windowMillis. With maxCount 10, the first call stores count 1, calls two through ten raise
     * it to 10, and the eleventh call within the window returns true.
     */
    public synchronized boolean isRateLimited(String key, long timestamp) {
        // If windowMillis is non-positive, rate limiting is disabled.
        if (windowMillis <= 0) {
            return false;
        }
        Entry entry = entries.get(key);
        if (entry == null) {
            putEntry(key, timestamp);
        } else {
            long diff = timestamp - entry.timestamp;
            // New window.
            if (diff >= windowMillis) {
                // The call that opens a new window resets count to 0 and is allowed.
                entry.timestamp = timestamp;
                entry.count = 0;
            }
            // Rate limited.
            else if (entry.count >= maxCount) {
                return true;
            }
            // Not rate limited.
            else {
                entry.count += 1;
            }
        }
        return false;
    }

    /**
     * Not synchronized itself; isRateLimited calls it while holding the lock.
     */
    public void putEntry(String key, long timestamp) {
        entries.put(key, new Entry(timestamp, 1));
        // Eviction runs only when the list is full. A key already listed is moved to the end;
        // otherwise the 200 oldest keys are dropped from both collections before the new key is
        // appended.
        if (keyOrder.size() >= maxEntries) {
            int i = keyOrder.indexOf(key);
            if (i != -1) {
                keyOrder.remove(i);
            } else {
                // Remove 200 oldest entries.
                for (int j = 0; j < 200; j++) {
                    entries.remove(keyOrder.remove(0));
                }
            }
        }
        keyOrder.add(key);
    }

    /**
     * timestamp marks the start of the current window, and count holds the calls admitted within
     * it.
     */
    private static class Entry {
        long timestamp = 0;
        int count = 0;

        Entry(long timestamp, int count) {
            this.timestamp = timestamp;
            this.count = count;
        }
    }
}
