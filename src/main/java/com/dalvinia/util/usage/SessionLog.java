package com.dalvinia.util.usage;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts, in memory, how often each feature is used in this session.
 */
public class SessionLog {
    public static final String HAS_SUPPORTED_RB_BROWSER = "HasSupportedRBBrowser";

    private final Map<String, Integer> _feature_counts = new HashMap<>();

    public synchronized void incrementFeatureCount(String feature) {
        // The first use stores 1 and each later use adds 1. Synchronized because HashMap is not
        // thread-safe.
        _feature_counts.merge(feature, 1, Integer::sum);
    }
}
