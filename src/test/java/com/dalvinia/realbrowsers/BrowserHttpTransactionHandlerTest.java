package com.dalvinia.realbrowsers;

import static org.junit.Assert.assertEquals;

import com.aldelix.trainer.recorder.Recorder;

import org.junit.After;
import org.junit.Test;

public class BrowserHttpTransactionHandlerTest {
    private final BrowserHttpTransactionHandler handler = new BrowserHttpTransactionHandler();

    /**
     * An httpTransaction event of the extension, with the headers given as JSON members.
     */
    public static String event(String url, String requestHeaders, int status, String responseHeaders, String body) {
        // Values are inserted unescaped, so they must not contain quotes or backslashes.
        return "{\"type\":\"httpTransaction\",\"request\":{\"method\":\"GET\",\"url\":\"" + url + "\",\"headers\":{" + requestHeaders + "}},"
                + "\"response\":{\"status\":" + status + ",\"statusText\":\"S\",\"headers\":{" + responseHeaders + "},"
                + "\"body\":\"" + body + "\",\"base64Encoded\":false},\"timing\":{\"startTime\":1000,\"duration\":5}}";
    }

    @After
    public void stopRecording() {
        // Recorder is a shared singleton, and stopping it keeps recording state out of other
        // tests.
        Recorder.getInstance().stopRecording();
    }

    private String process(String data) {
        return handler.processEvent("httpTransaction", data).getMessage();
    }

    @Test
    public void recordsPageWhileRecording() {
        Recorder.getInstance().startRecording();
        // The port and query must be kept in the recorded URL.
        assertEquals("OK", process(event("https://shop.test:8443/a.html?x=1", "", 200, "\"Content-Type\":\"text/html\"", "<html></html>")));
        assertEquals(1, Recorder.getInstance().getPages().size());
        assertEquals("https://shop.test:8443/a.html?x=1", Recorder.getInstance().getPages().get(0).getURL());
    }

    @Test
    public void ignoresOrRejectsEventsItCannotRecord() {
        // Sent before recording starts, so a valid event is still ignored.
        assertEquals("OK: Ignored, not recording.", process(event("https://shop.test/a.html", "", 200, "", "")));
        Recorder.getInstance().startRecording();
        assertEquals("FAIL: Invalid JSON format.", process("{not json"));
        assertEquals("FAIL: Empty transaction data received.", process(""));
        assertEquals("OK: WebSocket warning logged.", process("{\"type\":\"webSocketWarning\",\"url\":\"wss://shop.test/s\"}"));
        assertEquals("OK: Ignored, not an HTTP transaction event.", process("{\"type\":\"other\"}"));
        assertEquals("FAIL: Transaction data could not be parsed.", process("{\"type\":\"httpTransaction\",\"request\":{}}"));
        // A URL with no hostname is ignored, not failed.
        assertEquals("OK: Ignored, no valid hostname.", process(event("data:text/plain,x", "", 200, "", "")));
        // A 302 that carries a Non-Authoritative-Reason header is skipped.
        assertEquals("OK: Ignored, browser-internal redirect.",
                process(event("http://shop.test/a", "", 302, "\"Non-Authoritative-Reason\":\"HSTS\"", "")));
        // Ignored and failed events add no pages.
        assertEquals(0, Recorder.getInstance().getPages().size());
    }
}
