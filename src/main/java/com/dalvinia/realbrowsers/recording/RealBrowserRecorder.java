package com.dalvinia.realbrowsers.recording;

/**
 * The recorder of real-browser traffic: the URL that the browser extension posts its events to.
 */
public class RealBrowserRecorder {
    private static final RealBrowserRecorder _instance = new RealBrowserRecorder();
    private String _recorder_url;

    public static RealBrowserRecorder getInstance() {
        return _instance;
    }

    /**
     * The recorder's URL, https://localhost:port/rbi/clientid/, or null until it serves.
     */
    public String getRecorderURL() {
        return _recorder_url;
    }
}
