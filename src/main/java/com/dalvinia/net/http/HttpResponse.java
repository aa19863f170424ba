package com.dalvinia.net.http;

import com.dalvinia.util.ByteArrayBuffer;

public class HttpResponse {
    private final StatusLine _status_line;
    private final HeaderSet _headers;
    private final MessageBody _body;

    public HttpResponse(StatusLine statusLine, HeaderSet headers, MessageBody body) {
        _status_line = statusLine;
        _headers = headers;
        _body = body;
    }

    public StatusLine getStatusLine() {
        return _status_line;
    }

    public HeaderSet getHeaders() {
        return _headers;
    }

    public MessageBody getBody() {
        return _body;
    }

    /**
     * The body's bytes, or null when there are none.
     */
    public ByteArrayBuffer getContent() {
        // Null when there is no body or its bytes were dropped.
        if (_body == null || _body.peekBytes() == null) {
            return null;
        }
        // Sized by the array's length, not by getLength, which can differ after setBytes.
        return new ByteArrayBuffer(_body.peekBytes(), _body.peekBytes().length);
    }
}
