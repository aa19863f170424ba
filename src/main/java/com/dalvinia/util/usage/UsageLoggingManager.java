package com.dalvinia.util.usage;

/**
 * Holds the usage log of this session. Nothing is sent anywhere.
 */
public class UsageLoggingManager {
    /**
     * Created eagerly at class load, so every caller shares one session log.
     */
    private static final UsageLoggingManager _instance = new UsageLoggingManager();
    private final SessionLog _session_log = new SessionLog();

    public static UsageLoggingManager getInstance() {
        return _instance;
    }

    public SessionLog getSessionLog() {
        return _session_log;
    }
}
