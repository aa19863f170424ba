package com.aldelix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvinia.net.http.HeaderSet;
import com.dalvinia.net.http.HttpRequest;
import com.dalvinia.net.http.HttpRequestMethod;
import com.dalvinia.net.http.HttpResponse;
import com.dalvinia.net.http.HttpTransaction;
import com.dalvinia.net.http.MessageBody;
import com.dalvinia.net.http.RequestLine;
import com.dalvinia.net.http.StatusLine;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WebPageGrouperTest
  {
  static final String HTML = "<html><body>page</body></html>";

  /**
   *  A transaction of https://shop.test + path; referer and content type may be null.
   */
  static HttpTransaction txn(String method, String path, int status, String content_type, String body, String referer)
    {
    HeaderSet request_headers = new HeaderSet();
    if (referer != null)
      request_headers.addHeader("Referer", referer);
    HeaderSet response_headers = new HeaderSet();
    if (content_type != null)
      response_headers.addHeader("Content-Type", content_type);
    HttpRequest request = new HttpRequest(new RequestLine(HttpRequestMethod.valueOf(method), path), request_headers, "shop.test");
    // The body must not be null, since it is turned into bytes here.
    HttpResponse response = new HttpResponse(new StatusLine(status, "Status"), response_headers, new MessageBody(body.getBytes(StandardCharsets.UTF_8)));
    return new HttpTransaction(request, response, true);
    }

  static HttpTransaction page(String path)
    {
    return txn("GET", path, 200, "text/html", HTML, null);
    }

  static HttpTransaction image(String path, String referer)
    {
    return txn("GET", path, 200, "image/png", "PNGDATA", referer);
    }

  @Test
  public void groupsImageIntoReferringPageWithThinkTime()
    {
    WebPageGrouper grouper = new WebPageGrouper();
    WebPage first = grouper.analyze(new TransactionTimingInfo(page("/a.html"), 1000, 1500));
    // analyze returns a page when that page starts, and null when the transaction joins the
    // current page.
    assertNull(grouper.analyze(new TransactionTimingInfo(image("/logo.png", "https://shop.test/a.html"), 1510, 1600)));
    WebPage second = grouper.analyze(new TransactionTimingInfo(page("/b.html"), 1800, 1900));
    assertNotNull(first);
    assertNotNull(second);
    assertEquals(2, first.getCompositeSize());
    assertEquals("https://shop.test/logo.png", first.getTransaction(1).getRequest().getFullURL(true));
    assertEquals(1, second.getCompositeSize());
    // Think time runs from the end of the page's last transaction (1600) to the start of the next
    // page (1800), giving 200.
    assertEquals(1800 - 1600, first.getTimeDelay());
    }

  @Test
  public void forceNewPageOpensPageForNonPageTransaction()
    {
    WebPageGrouper grouper = new WebPageGrouper();
    grouper.analyze(new TransactionTimingInfo(page("/a.html"), 1000, 1100));
    // After forceNewPage the next transaction starts a page even when it is an image.
    grouper.forceNewPage();
    WebPage forced = grouper.analyze(new TransactionTimingInfo(image("/x.png", null), 1200, 1300));
    assertNotNull(forced);
    assertEquals("https://shop.test/x.png", forced.getURL());
    // The force lasts for one transaction only.
    assertNull(grouper.analyze(new TransactionTimingInfo(image("/y.png", null), 1300, 1400)));
    }

  @Test
  public void heldAuthorizationStartsThePageOfItsAuthorizedRequest()
    {
    WebPageGrouper grouper = new WebPageGrouper();
    HttpTransaction challenge = txn("GET", "/private.html", 401, "text/html", HTML, null);
    HttpTransaction authorized = page("/private.html");
    // A 401 is held rather than grouped, and it joins the page of its retried request.
    assertNull(grouper.analyze(new TransactionTimingInfo(challenge, 1000, 1100)));
    WebPage page = grouper.analyze(new TransactionTimingInfo(authorized, 1200, 1300));
    assertEquals(2, page.getCompositeSize());
    assertSame(challenge, page.getTransaction(0));
    assertSame(authorized, page.getTransaction(1));

    assertNull(grouper.analyze(new TransactionTimingInfo(txn("GET", "/other.html", 401, "text/html", HTML, null), 1400, 1500)));
    // init drops the held 401, so the next page holds only its own transaction.
    grouper.init();
    assertEquals(1, grouper.analyze(new TransactionTimingInfo(page("/other.html"), 1600, 1700)).getCompositeSize());
    }

  @Test
  public void dropListUrlIsNotRecorded()
    {
    HttpTransaction update = new HttpTransaction(new HttpRequest(new RequestLine(HttpRequestMethod.GET, "/service/update2"),
        new HeaderSet(), "update.googleapis.com"), null, true);
    assertNull(new WebPageGrouper().analyze(new TransactionTimingInfo(update, 0, 1)));
    }

  @Test
  public void imageBodyIsDroppedWhenImagesAreNotRecorded()
    {
    // The property is read when the grouper is built, so clearing it right after still leaves
    // images unrecorded here.
    System.setProperty("record.images", "false");
    WebPageGrouper grouper = new WebPageGrouper();
    System.clearProperty("record.images");
    HttpTransaction page = page("/a.html");
    HttpTransaction image = image("/logo.png", "https://shop.test/a.html");
    grouper.analyze(new TransactionTimingInfo(page, 0, 1));
    grouper.analyze(new TransactionTimingInfo(image, 2, 3));
    // The bytes are released, but the length (7 for "PNGDATA") is kept.
    assertNull(image.getResponse().getBody().peekBytes());
    assertEquals(7, image.getResponse().getBody().getLength());
    assertNotNull(page.getResponse().getBody().peekBytes());
    }

  @Test
  public void classifiesWebPages()
    {
    assertTrue(WebPageGrouper.isWebPage(page("/a")));
    // An HTML content type without markup is not a page.
    assertFalse(WebPageGrouper.isWebPage(txn("GET", "/a", 200, "text/html", "no markup", null)));
    assertFalse(WebPageGrouper.isWebPage(txn("GET", "/a.html", 200, "application/json", "{}", null)));
    assertFalse(WebPageGrouper.isWebPage(txn("GET", "/site.css", 200, "text/css", "p{}", null)));
    // A redirect status is not a page, even with HTML.
    assertFalse(WebPageGrouper.isWebPage(txn("GET", "/a.html", 302, "text/html", HTML, null)));
    assertFalse(WebPageGrouper.isWebPage(txn("GET", "/a.html", 200, "text/html", "", null)));
    // A POST counts as a page without a content type, while a GET does not.
    assertTrue(WebPageGrouper.isWebPage(txn("POST", "/submit", 200, null, "done", null)));
    assertFalse(WebPageGrouper.isWebPage(txn("GET", "/submit", 200, null, "done", null)));
    assertTrue(WebPageGrouper.isImage(image("/logo", null)));
    // The file extension alone marks an image, and the query is ignored.
    assertTrue(WebPageGrouper.isImage(txn("GET", "/logo.png?v=2", 200, null, "x", null)));
    assertTrue(WebPageGrouper.isXML(txn("GET", "/feed", 200, "text/xml", "<a/>", null)));
    assertTrue(WebPageGrouper.isRedirection(txn("GET", "/a", 302, null, "", null).getResponse()));
    // 304 is not a redirection.
    assertFalse(WebPageGrouper.isRedirection(txn("GET", "/a", 304, null, "", null).getResponse()));
    assertTrue(WebPageGrouper.isAuthorization(txn("GET", "/a", 401, null, "", null).getResponse()));
    }
  }
