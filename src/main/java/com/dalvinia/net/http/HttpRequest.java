package com.dalvinia.net.http;

public class HttpRequest {
    private final RequestLine _request_line;
    private final HeaderSet _headers;
    private final String _hostname;

    /**
     * @param hostname the host, with ":port" when the port is not the scheme's default
     */
    public HttpRequest(RequestLine requestLine, HeaderSet headers, String hostname) {
        _request_line = requestLine;
        _headers = headers;
        _hostname = hostname;
    }

    public RequestLine getRequestLine() {
        return _request_line;
    }

    public HeaderSet getHeaders() {
        return _headers;
    }

    public String getRecordedHostname() {
        return _hostname;
    }

    public String getFullURL(boolean secure) {
        return (secure ? "https://" : "http://") + _hostname + _request_line.getUrl();
    }
}
