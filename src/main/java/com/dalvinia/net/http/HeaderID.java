package com.dalvinia.net.http;

public enum HeaderID {
    /**
     * HeaderSet matches these names in any case.
     */
    CONTENT_TYPE("Content-Type"),
    REFERER("Referer");

    private final String _name;

    HeaderID(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
