package com.dalvinia.net.http;

public enum HttpRequestMethod {
    /**
     * valueOf takes only these upper-case names; others throw IllegalArgumentException.
     */
    GET, HEAD, POST, PUT, DELETE, CONNECT, OPTIONS, TRACE, PATCH
}
