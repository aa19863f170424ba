package com.dalvinia.net.http;

public class RequestLine {
    private final HttpRequestMethod _method;
    /**
     * Path and query only; HttpRequest.getFullURL adds the scheme and host.
     */
    private final String _url;

    /**
     * @param url the path and query of the request
     */
    public RequestLine(HttpRequestMethod method, String url) {
        _method = method;
        _url = url;
    }

    public HttpRequestMethod getMethod() {
        return _method;
    }

    public String getUrl() {
        return _url;
    }
}
