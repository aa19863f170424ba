package com.dalvinia.realbrowsers;

/**
 * The reply to an extension's event.
 */
public class RBIMessageResponse {
    private final String _message;

    /**
     * The message becomes the plain-text body of the recorder's HTTP reply.
     */
    public RBIMessageResponse(String message) {
        _message = message;
    }

    public String getMessage() {
        return _message;
    }
}
