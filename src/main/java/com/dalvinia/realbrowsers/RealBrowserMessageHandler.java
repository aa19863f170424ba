package com.dalvinia.realbrowsers;

/**
 * Handles the events that the recorder's browser extension posts.
 */
public interface RealBrowserMessageHandler {
    /**
     * eventName is the URL's last path segment; data is the POST body as UTF-8.
     */
    RBIMessageResponse processEvent(String eventName, String data);
}
