/*
 * Receives JSON events from the browser extension, filters them, and passes captured HTTP
 * transactions to the recorder. processEvent first reads the payload's "type" field. WebSocket
 * warnings are printed to the console, other non-transaction types are ignored, and unparseable
 * JSON fails. Only while the Recorder singleton is recording does it convert the payload with
 * CdpHttpTransactionConverter. It then drops transactions that have a blank hostname or that
 * isBrowserInternalRedirect flags, hands the rest to the recorder with their start timestamp, and
 * marks the extension connection as active.
 */
package com.dalvinia.realbrowsers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.aldelix.trainer.recorder.Recorder;
import com.aldelix.util.Debug;
import com.dalvinia.net.http.HttpResponse;
import com.dalvinia.net.http.HttpTransaction;
import com.dalvinia.net.http.MessageBody;
import com.dalvinia.realbrowsers.recording.CdpHttpTransactionConverter;
import com.dalvinia.realbrowsers.recording.ChromeExtensionConnectionMonitor;

import java.nio.charset.StandardCharsets;

public class BrowserHttpTransactionHandler implements RealBrowserMessageHandler {

    @Override
    public RBIMessageResponse processEvent(String eventName, String data) {
        Debug.log.out("═══ [HTTP-TXN-HANDLER] processEvent Called ═══");
        // A null payload is logged as length 0 here and then takes the empty-data branch below.
        Debug.log.out("[HTTP-TXN] Data length: " + (data != null ? data.length() : 0) + " characters");

        // Null and empty payloads both fall to the final else, which returns a FAIL response
        // without touching the recorder.
        if (data != null && !data.isEmpty()) {
            // Check if this is a WebSocket warning - NOT an HTTP transaction
            try {
                ObjectMapper mapper = new ObjectMapper();
                JsonNode root = mapper.readTree(data);
                // A missing "type" yields the empty default, which matches neither expected name,
                // so such events end up in the ignored branch rather than throwing.
                String eventType = root.path("type").asText("");

                Debug.log.out("[HTTP-TXN] Event type: " + eventType);

                if ("webSocketWarning".equals(eventType)) {
                    // This is a WebSocket warning - log and inform user
                    String url = root.path("url").asText("unknown");
                    // Always print to console for user visibility
                    System.out.println("WARNING: Application is using WebSockets (URL: " + url + ")");
                    System.out.println("WARNING: WebSocket traffic is NOT recorded. The test case may be incomplete.");
                    Debug.log.out("[HTTP-TXN] WebSocket warning - URL: " + url);
                    // This returns before the recording check, so the console warning appears even
                    // when nothing is being recorded.
                    return new RBIMessageResponse("OK: WebSocket warning logged.");
                }

                // Verify this is actually an httpTransaction event
                if (!"httpTransaction".equals(eventType)) {
                    Debug.log.out("[HTTP-TXN] ✗ REJECTED - Not httpTransaction (got: " + eventType + ")");
                    Debug.log.out("BrowserHttpTransactionHandler.processEvent() - ignoring non-HTTP transaction event: " + eventType);
                    return new RBIMessageResponse("OK: Ignored, not an HTTP transaction event.");
                }
                Debug.log.out("[HTTP-TXN] ✓ Event type validated - IS httpTransaction");
            } catch (Exception e) {
                // Malformed JSON is rejected here, before the recorder is consulted, and is
                // reported as FAIL rather than ignored.
                Debug.log.out("[HTTP-TXN] ✗ REJECTED - JSON parse error");
                Debug.log.out("BrowserHttpTransactionHandler.processEvent() - failed to parse event type: ", e);
                return new RBIMessageResponse("FAIL: Invalid JSON format.");
            }

            // Check if the recorder is recording.
            Recorder recorder = Recorder.getInstance();
            // The recording state is checked only after type validation, so ignored event types
            // never reach the Recorder singleton.
            boolean isRecording = recorder.getRecording();
            Debug.log.out("[HTTP-TXN] Recorder state - recording: " + isRecording);

            if (!isRecording) {
                Debug.log.out("[HTTP-TXN] ✗ REJECTED - Recorder not in recording state");
                return new RBIMessageResponse("OK: Ignored, not recording.");
            }
            Debug.log.out("[HTTP-TXN] ✓ Recorder is recording - processing transaction");

            try {
                // The payload is parsed a second time because the tree from the first try block is
                // out of scope here.
                ObjectMapper mapper = new ObjectMapper();
                JsonNode root = mapper.readTree(data);

                // Extract transaction start timestamp from extension data (epoch milliseconds)
                long transactionStartMs = root.path("timing").path("startTime").asLong(System.currentTimeMillis());
                Debug.log.out("[HTTP-TXN] Transaction start timestamp: " + transactionStartMs);
                Debug.log.out("[HTTP-TXN] Transaction duration: " + root.path("timing").path("duration").asLong(0) + " ms");

                Debug.log.out("[HTTP-TXN] Converting CDP JSON to HttpTransaction...");
                // The converter parses the raw string itself rather than the tree above. A null
                // result is treated as a parse failure and returns FAIL.
                HttpTransaction txn = CdpHttpTransactionConverter.convert(data);
                if (txn == null) {
                    Debug.log.out("[HTTP-TXN] ✗ CONVERSION FAILED - CdpHttpTransactionConverter returned null");
                    Debug.log.out("BrowserHttpTransactionHandler.processEvent() - failed to convert JSON to HttpTransaction.");
                    return new RBIMessageResponse("FAIL: Transaction data could not be parsed.");
                }
                Debug.log.out("[HTTP-TXN] ✓ Conversion successful");
                Debug.log.out("[HTTP-TXN] Transaction URL: " + (txn.getRequest() != null ? txn.getRequest().getRequestLine().getUrl() : "null"));

                // Skip transactions that have no hostname - these would create
                // blank entries in the server side panel.
                String recordedHostname = txn.getRequest().getRecordedHostname();
                // getRequest() is dereferenced without a null check, so a transaction without a
                // request throws and is reported through the catch below. A hostname of only
                // spaces trims to empty and is rejected.
                if (recordedHostname == null || recordedHostname.trim().isEmpty()) {
                    Debug.log.out("[HTTP-TXN] ✗ REJECTED - Transaction has no hostname (would create blank server entry)");
                    return new RBIMessageResponse("OK: Ignored, no valid hostname.");
                }

                // Filter browser-internal 3xx redirects BEFORE any activity
                // monitoring so we don't reset the extension monitor, and
                // before recording so they don't appear in the testcase.
                if (isBrowserInternalRedirect(txn)) {
                    // isBrowserInternalRedirect returned true, which guarantees a non-null
                    // response and headers, so this chained lookup cannot hit a null.
                    Debug.log.out("[HTTP-TXN] ✗ REJECTED - Browser-internal redirect (Non-Authoritative-Reason: "
                            + txn.getResponse().getHeaders().getHeaderValueByName("Non-Authoritative-Reason") + ")");
                    return new RBIMessageResponse("OK: Ignored, browser-internal redirect.");
                }

                // Log response body information before passing to recorder
                if (txn.getResponse() != null) {
                    Debug.log.out("[HTTP-TXN] Response status: " + txn.getResponse().getStatusLine());
                    MessageBody responseBody = txn.getResponse().getBody();
                    // Both the body object and its byte array must be present. Otherwise the same
                    // NULL warning is logged for either case.
                    if (responseBody != null && responseBody.peekBytes() != null) {
                        byte[] bodyBytes = responseBody.peekBytes();
                        Debug.log.out("[HTTP-TXN] Response body size: " + bodyBytes.length + " bytes");
                        // Only up to the first 100 bytes are decoded as UTF-8. A 40-byte body is
                        // shown whole, and a multi-byte character cut at byte 100 may appear as a
                        // replacement character.
                        Debug.log.out("[HTTP-TXN] Response body preview (first 100 bytes): " +
                                     new String(bodyBytes, 0, Math.min(100, bodyBytes.length), StandardCharsets.UTF_8));
                    } else {
                        Debug.log.out("[HTTP-TXN] ⚠️ WARNING: Response body is NULL!");
                    }
                } else {
                    Debug.log.out("[HTTP-TXN] ⚠️ WARNING: Response object is NULL!");
                }

                Debug.log.out("[HTTP-TXN] Calling recorder.processBrowserTransaction() with timestamp " + transactionStartMs + "...");
                // The transaction is recorded with the extension-supplied start time from above,
                // not the time this handler ran.
                recorder.processBrowserTransaction(txn, transactionStartMs);

                // Reset extension connection monitor on httpTransaction (traffic - connection is active)
                ChromeExtensionConnectionMonitor.getInstance().recordActivity();

                // Success is reported only after both the recorder call and the monitor update
                // return without throwing.
                Debug.log.out("[HTTP-TXN] ✓✓✓ SUCCESS - Transaction processed and added to testcase!");
                Debug.log.out("═══════════════════════════════════════");
                return new RBIMessageResponse("OK");

            } catch (Exception e) {
                Debug.log.out("[HTTP-TXN] ✗✗✗ EXCEPTION during processing");
                Debug.log.out("BrowserHttpTransactionHandler.processEvent() - exception processing transaction: ", e);
                // data is known to be non-null here because this catch lies inside the non-empty
                // branch.
                Debug.log.out("BrowserHttpTransactionHandler.processEvent() - JSON data length: " + data.length() + " characters");
                // Payloads longer than 500 characters are truncated so the log stays bounded. A
                // 2000-character payload logs only its first 500.
                Debug.log.out("BrowserHttpTransactionHandler.processEvent() - First 500 chars: " + (data.length() > 500 ? data.substring(0, 500) : data));
                Debug.log.out("═══════════════════════════════════════");
                // Exceptions with no message produce the text "null" after the prefix, through
                // string concatenation.
                return new RBIMessageResponse("FAIL: Exception processing transaction: " + e.getMessage());
            }
        } else {
            Debug.log.out("[HTTP-TXN] ✗ REJECTED - Empty data");
            Debug.log.out("BrowserHttpTransactionHandler.processEvent() - received empty data.");
            return new RBIMessageResponse("FAIL: Empty transaction data received.");
        }
    }

    /**
     * Returns true if this transaction is a browser-internal redirect
     * (a 3xx response carrying a Non-Authoritative-Reason header) that
     * should not appear in the testcase.
     */
    public static boolean isBrowserInternalRedirect(HttpTransaction txn) {
        HttpResponse response = txn.getResponse();
        // Any missing piece of the response means the transaction is treated as an ordinary one
        // and kept.
        if (response == null || response.getHeaders() == null || response.getStatusLine() == null) {
            return false;
        }
        int statusCode = response.getStatusLine().getStatusCode();
        // The range is inclusive, so 300 through 399 qualify. For example, 307 and 304 pass this
        // check, while 200 and 400 return false.
        if (statusCode < 300 || statusCode > 399) {
            return false;
        }
        // Only the presence of the header matters; its value is not inspected.
        return response.getHeaders().getHeaderValueByName("Non-Authoritative-Reason") != null;
    }
}
