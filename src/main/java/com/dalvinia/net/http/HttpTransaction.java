package com.dalvinia.net.http;

import com.aldelix.util.Error;

/**
 * A recorded HTTP request and its response.
 */
public class HttpTransaction {
    private final HttpRequest _request;
    /**
     * Null when no response was recorded, so callers check before use.
     */
    private final HttpResponse _response;
    /**
     * True for https.
     */
    private final boolean _secure;
    /**
     * Null until setError is called; it is not part of the recorded exchange.
     */
    private Error _error;

    public HttpTransaction(HttpRequest request, HttpResponse response, boolean secure) {
        _request = request;
        _response = response;
        _secure = secure;
    }

    public HttpRequest getRequest() {
        return _request;
    }

    public HttpResponse getResponse() {
        return _response;
    }

    public boolean isSecure() {
        return _secure;
    }

    public Error getError() {
        return _error;
    }

    public void setError(Error error) {
        _error = error;
    }
}
