package com.dalvinia.realbrowsers.recording;

import com.dalvinia.net.http.HeaderSet;
import com.dalvinia.net.http.HttpRequest;
import com.dalvinia.net.http.HttpRequestMethod;
import com.dalvinia.net.http.HttpResponse;
import com.dalvinia.net.http.HttpTransaction;
import com.dalvinia.net.http.MessageBody;
import com.dalvinia.net.http.RequestLine;
import com.dalvinia.net.http.StatusLine;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

/**
 * Converts the extension's httpTransaction event, taken from the Chrome DevTools Protocol's
 * Network events, into an HttpTransaction.
 */
public class CdpHttpTransactionConverter {

    /**
     * Returns the event's transaction, or null when the event has no request URL.
     */
    public static HttpTransaction convert(String json) throws IOException {
        JsonNode root = new ObjectMapper().readTree(json);
        JsonNode request = root.path("request");
        // path() gives a missing node instead of null, so absent fields fall back to the given
        // defaults.
        String url = request.path("url").asText("");
        if (url.isEmpty()) {
            return null;
        }
        // A malformed URL throws IllegalArgumentException, not IOException.
        URI uri = URI.create(url);
        boolean secure = "https".equalsIgnoreCase(uri.getScheme());
        String hostname = uri.getHost();
        if (hostname != null && uri.getPort() != -1 && uri.getPort() != (secure ? 443 : 80)) {
            hostname += ":" + uri.getPort();
        }
        // The fragment is dropped, an empty path becomes "/", and the query stays raw, e.g.
        // "/a?b=1".
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        // A method outside HttpRequestMethod, or in lower case, throws IllegalArgumentException.
        RequestLine requestLine = new RequestLine(HttpRequestMethod.valueOf(request.path("method").asText("GET")), path);
        HttpRequest httpRequest = new HttpRequest(requestLine, headers(request.path("headers")), hostname);

        HttpResponse httpResponse = null;
        JsonNode response = root.path("response");
        // Without a response, the transaction keeps a null response.
        if (!response.isMissingNode()) {
            MessageBody body = null;
            if (response.hasNonNull("body")) {
                String text = response.path("body").asText();
                // Base64 bodies are decoded to their bytes; text bodies are stored as UTF-8.
                body = new MessageBody(response.path("base64Encoded").asBoolean(false)
                        ? Base64.getDecoder().decode(text) : text.getBytes(StandardCharsets.UTF_8));
            }
            // A missing status reads as 0.
            StatusLine statusLine = new StatusLine(response.path("status").asInt(), response.path("statusText").asText(""));
            httpResponse = new HttpResponse(statusLine, headers(response.path("headers")), body);
        }
        return new HttpTransaction(httpRequest, httpResponse, secure);
    }

    private static HeaderSet headers(JsonNode node) {
        HeaderSet headers = new HeaderSet();
        // A missing or non-object headers node gives an empty set; non-text values go through
        // asText.
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> header = it.next();
            headers.addHeader(header.getKey(), header.getValue().asText());
        }
        return headers;
    }
}
