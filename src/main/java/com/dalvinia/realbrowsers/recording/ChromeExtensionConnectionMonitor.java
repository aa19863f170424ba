package com.dalvinia.realbrowsers.recording;

/**
 * Keeps the time of the Chrome extension's last traffic.
 */
public class ChromeExtensionConnectionMonitor {
    private static final ChromeExtensionConnectionMonitor _instance = new ChromeExtensionConnectionMonitor();
    /**
     * Volatile, so a time written on one thread is seen by the others; epoch milliseconds.
     */
    private volatile long _last_activity_time;

    public static ChromeExtensionConnectionMonitor getInstance() {
        return _instance;
    }

    public void recordActivity() {
        _last_activity_time = System.currentTimeMillis();
    }
}
