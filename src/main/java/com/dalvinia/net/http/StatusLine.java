package com.dalvinia.net.http;

public class StatusLine {
    private final int _code;
    private final String _reason;

    public StatusLine(int code, String reason) {
        _code = code;
        _reason = reason;
    }

    public int getStatusCode() {
        return _code;
    }

    public String getReasonPhrase() {
        return _reason;
    }

    @Override
    public String toString() {
        // E.g. "404 Not Found"; a null reason prints as "null".
        return _code + " " + _reason;
    }
}
