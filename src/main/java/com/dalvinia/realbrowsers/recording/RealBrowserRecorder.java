package com.dalvinia.realbrowsers.recording;

import com.aldelix.browser.Browser;
import com.aldelix.browser.BrowserLaunchContext;
import com.aldelix.browser.Chrome;
import com.aldelix.net.WebPage;
import com.aldelix.net.ssl.ServerCertificateManager;
import com.aldelix.trainer.model.SystemProperties;
import com.aldelix.trainer.recorder.Recorder;
import com.dalvinia.realbrowsers.BrowserHttpTransactionHandler;
import com.dalvinia.realbrowsers.RealBrowserMessageHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The recorder of real-browser traffic: an HTTPS server on localhost that hands each event the
 * browser extension posts under /rbi/(client id)/(event name) to the transaction handler.
 */
public class RealBrowserRecorder {
    private static final RealBrowserRecorder _instance = new RealBrowserRecorder();
    /**
     * One handler serves every event.
     */
    private final RealBrowserMessageHandler _handler = new BrowserHttpTransactionHandler();
    private HttpsServer _server;
    private String _recorder_url;

    public static RealBrowserRecorder getInstance() {
        return _instance;
    }

    /**
     * The recorder's URL, https://localhost:port/rbi/clientid/, or null until it serves.
     */
    public synchronized String getRecorderURL() {
        return _recorder_url;
    }

    /**
     * Serves HTTPS on localhost at the recorder.port setting, with the certificate that the
     * recorder's CA signs.
     */
    public synchronized void start() throws IOException, GeneralSecurityException {
        // Bound to the loopback address only. Port 0 takes any free port, and backlog 0 takes the
        // system default.
        _server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                SystemProperties.getInstance().getRecorderPort()), 0);
        // Throws GeneralSecurityException here when the certificates cannot be made.
        _server.setHttpsConfigurator(new HttpsConfigurator(ServerCertificateManager.getInstance().getServerSSLContext()));
        _server.createContext("/rbi/", this::handle);
        _server.start();
        // Eight random lowercase letters: 26^8, about 2.1e11, possible ids.
        StringBuilder clientId = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 8; i++) {
            clientId.append((char) ('a' + random.nextInt(26)));
        }
        // Uses the bound port, so the URL is right when the setting is 0.
        _recorder_url = "https://localhost:" + _server.getAddress().getPort() + "/rbi/" + clientId + "/";
    }

    public synchronized void stop() {
        // Must follow start, since _server is null before it. stop(0) closes at once, without
        // waiting for open exchanges.
        _server.stop(0);
        _server = null;
        _recorder_url = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // "/rbi/id/event" splits to "", "rbi", "id", "event", so the event is path[3]. split drops
        // a trailing slash, and a deeper path gets 404.
        String[] path = exchange.getRequestURI().getPath().split("/");
        String reply = "Not found.";
        int status = 404;
        // Anything but a four-part POST gets 404 "Not found."
        if ("POST".equals(exchange.getRequestMethod()) && path.length == 4) {
            String data = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = _handler.processEvent(path[3], data).getMessage();
            status = 200;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        // The length is a byte count, not a character count, because the reply is UTF-8.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the body ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Starts the recorder from the project root, where browser/ is, and records until Enter or
     * the end of input; the optional argument is the URL the browser starts on.
     */
    public static void main(String[] args) throws Exception {
        RealBrowserRecorder recorder = getInstance();
        // Start runs first, because getRecorderURL stays null until it does.
        recorder.start();
        Chrome.setupBrowserExtensions(new File("").getAbsolutePath());
        Chrome.injectRealBrowserRecorderUrl();
        Chrome.ensureDeveloperModeEnabled();
        System.out.println("Recorder URL: " + recorder.getRecorderURL());
        System.out.println("Extension: " + Chrome.getBrowserExtensionLocation());

        List<Browser> browsers = Chrome.findInstallations();
        // A null from findInstallations is treated as none found.
        if (browsers == null) {
            browsers = new ArrayList<Browser>();
        }
        for (Browser browser : browsers) {
            System.out.println("Found " + browser.getName() + " " + browser.getVersion() + " at " + browser.getPath()
                    + (browser.needsSoftwareUpdate() ? " (needs an update)" : ""));
        }
        // Pages are cleared before the browser launches, so its first pages are kept.
        Recorder.getInstance().startRecording();
        Browser browser = browsers.isEmpty() ? null : browsers.get(0);
        if (browser == null) {
            System.out.println("No Chrome installation found: start Chrome with the extension by hand.");
        } else {
            browser.clearCache();
            browser.clearCookies();
            try {
                browser.launch(args.length > 0 ? args[0] : null, BrowserLaunchContext.REAL_BROWSER_RECORDING);
            } catch (IOException e) {
                System.out.println("Cannot launch " + browser.getName() + ": " + e.getMessage());
            }
        }
        System.out.println("Recording. Press Enter to stop.");
        // Stops at a newline or at end of input, so a closed stdin ends recording at once.
        for (int c = System.in.read(); c != -1 && c != '\n'; c = System.in.read()) {
            // wait for Enter or the end of input
        }

        // Recording stops before the browser closes, and the server stops last; getPages still
        // returns a copy of the recorded pages.
        Recorder.getInstance().stopRecording();
        if (browser != null) {
            browser.close(true);
        }
        recorder.stop();
        for (WebPage page : Recorder.getInstance().getPages()) {
            System.out.println(page.getURL() + "  transactions: " + page.getCompositeSize()
                    + "  think time: " + page.getTimeDelay() + " ms");
        }
    }
}
