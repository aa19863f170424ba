package com.dalvinia.realbrowsers.recording;

import static com.dalvinia.realbrowsers.BrowserHttpTransactionHandlerTest.event;
import static org.junit.Assert.assertEquals;

import com.aldelix.net.WebPage;
import com.aldelix.net.ssl.ServerCertificateManager;
import com.aldelix.trainer.recorder.Recorder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;
import java.util.List;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

public class RealBrowserRecorderTest {

    @Test
    public void recordsEventsPostedOverHttps() throws Exception {
        System.setProperty("recorder.port", "0");
        RealBrowserRecorder recorder = RealBrowserRecorder.getInstance();
        recorder.start();
        try {
            // Trusts only the recorder's CA, so the handshake succeeds only if the server
            // certificate chains to it.
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("ca", ServerCertificateManager.getInstance().getCACertificate());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, trust.getTrustManagers(), null);
            HttpClient client = HttpClient.newBuilder().sslContext(ssl).build();
            // The event type is sent as the last path segment.
            URI uri = URI.create(recorder.getRecorderURL() + "httpTransaction");

            Recorder.getInstance().startRecording();
            String page = event("https://shop.test/a.html", "", 200, "\"Content-Type\":\"text/html\"", "<html></html>");
            String image = event("https://shop.test/logo.png", "\"Referer\":\"https://shop.test/a.html\"", 200, "\"Content-Type\":\"image/png\"", "");
            assertEquals("OK", post(client, uri, page));
            // The image's Referer names the page, so both end up in one page.
            assertEquals("OK", post(client, uri, image));
            Recorder.getInstance().stopRecording();
            // The server stays up after stopRecording and answers that the event was ignored.
            assertEquals("OK: Ignored, not recording.", post(client, uri, page));

            List<WebPage> pages = Recorder.getInstance().getPages();
            assertEquals(1, pages.size());
            assertEquals(2, pages.get(0).getCompositeSize());
        } finally {
            recorder.stop();
            System.clearProperty("recorder.port");
        }
    }

    private static String post(HttpClient client, URI uri, String data) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(uri).POST(HttpRequest.BodyPublishers.ofString(data)).build();
        // The response body is the handler's message.
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
