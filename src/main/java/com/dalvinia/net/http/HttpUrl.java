package com.dalvinia.net.http;

public class HttpUrl {
    private final String _url;

    public HttpUrl(String url) {
        _url = url;
    }

    /**
     * The path of the URL, without host, query or fragment.
     */
    public String getPath() {
        int scheme = _url.indexOf("://");
        int start = _url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        if (start < 0) {
            return "/";
        }
        String path = _url.substring(start);
        return path.replaceFirst("[?#].*", "");
    }
}
