package com.aldelix.net;

import com.aldelix.model.CompositeWrapper;
import com.aldelix.trainer.model.SystemProperties;
import com.aldelix.trainer.recorder.HttpTypeClassifier;
import com.aldelix.util.ByteArrayUtils;
import com.aldelix.util.Debug;
import com.aldelix.util.DebugProperties;
import com.aldelix.util.Timeable;
import com.dalvinia.net.http.HeaderID;
import com.dalvinia.net.http.HeaderSet;
import com.dalvinia.net.http.HttpRequest;
import com.dalvinia.net.http.HttpRequestMethod;
import com.dalvinia.net.http.HttpResponse;
import com.dalvinia.net.http.HttpTransaction;
import com.dalvinia.net.http.HttpUrl;
import com.dalvinia.net.http.MessageBody;
import com.dalvinia.net.http.RequestLine;
import com.dalvinia.net.http.StatusLine;
import com.dalvinia.net.http.server.proxy.GlobalBlockList;
import com.dalvinia.util.ByteArrayBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 *  <p>
 *  Establishes a structure to monitor HTTP activity.  This is useful for
 *  activity monitoring when simply recording a URL to a page is not
 *  sufficient, something in the request activity needs to be marked in
 *  time.  This is best identified by a page - a container for one or
 *  more HTTP transactions (HttpTransaction).  Each URL that is a subset
 *  of a Url that is designated as a page, is associated with
 *  that page.
 *  </p>
 *  <p>
 *  This is the reason for the only real methods exported - init(),
 *  which starts the process fresh with no pages and no stored
 *  HttpTransactions,
 *  and analyze(), which accepts a HttpTransaction and
 *  determines whether or not to associate it with a known page or
 *  call it a new page.  If it is considered a new page it is associated
 *  with itself, and if it is not considered a new page it is associated
 *  with the page named by its referrer, or else the last page.
 *  </p>
 *  <p>
 *  This is used for turning the HttpTransactions sent and received
 *  from a proxy into a record of pages and their relative timings.
 *  When the HttpTransactions are associated with a web page, they
 *  can be used to build a Trainer script, one web page at a time.
 *  </p>
 * 
 */

public class WebPageGrouper 
	{
  // C-tor

  /**
   *  This is the WebPageGrouper c-tor, it initializes the object.
   */
  public WebPageGrouper()
    {
    SystemProperties props = SystemProperties.getInstance();
    _record_images = props.getRecordImages();
    _record_web_pages = props.getRecordPages();
    }

  /**
   *  Figures out where a request should go in the mish-mash of pages.
   *  This method needs to deal with many issues with regards to how the
   *  web page content is handled.
   */
  public WebPage analyze(TransactionTimingInfo timing)
    {
    HttpTransaction txn = timing.getTransaction();
    WebPage pageCurrent = null;

    // Don't even consider opening a page for the drop URLs that
    // we won't store anyway:
    if (GlobalBlockList.getInstance().dropURLs().recognize(txn.getRequest().getFullURL(txn.isSecure())))
      return null;

    // Derive an error, if applicable
    checkError(txn);

    // Hold a 401 challenge until the request it authorizes opens its page.
    if (txn.getResponse() != null && isAuthorization(txn.getResponse()))
      {
      _held_authorizations.add(timing);
      return null;
      }

    // A forced break wins over page analysis; with analysis off and no force, every transaction
    // goes to the referrer page or the last page.
    if (_force_new_page || (_page_analysis_mode && isWebPage(txn)))
      pageCurrent = createWebPage(timing);
     else
      pageCurrent = storeInPage(timing);

    // Handle stuff we've been handed so as to conserve memory.
    // Particularly, partial requests would start to clog if
    // we didn't do this.  The following routine removes the
    // content from the image and (if configured) web page if the option
    // specifies so.
    if ((isWebPage(txn) && !_record_web_pages) || (isImage(txn) && !_record_images))
      {
      HttpResponse res = txn.getResponse();
      MessageBody body = res.getBody();
      if (body != null)
        {
        body.setBytes(null, body.getLength());
        }
      }

    return pageCurrent;
    }

  /**
   *  This method is used to force the analyze() method to create a new page
   *  for the next transaction passed into analyze.  Normally, the grouper
   *  does it's best to figure out when a page break should occur by looking
   *  at the referer field of the request, and the type of response, and
   *  the timing and...  Well, there are limits.  If external tools can
   *  determine that a new page should occur, this is the way to do it, by
   *  setting a flag to trigger the next page.
   */
  public void forceNewPage()
    {
    if (_debug_recording_actions)
      Debug.log.out("WebPageGrouper.forceNewPage()");

    // The redirect manager is reset along with setting the flag, so redirect tracking does not
    // carry over into the forced page.
    _force_new_page = true;
    _redirect_manager.reset();
    }

  /**
   *  Detects whether the current page really is a page at all.
   */
  private boolean isCurrentPageLackingWP()
    {
    // With no last page it returns false, so createWebPage goes on to open a new page instead of
    // adding to a null page.
    if (_pageLast == null)  // We don't know what to say, so don't say anything kind of.
      return false;
    int size = _pageLast.getCompositeSize();
    // Stops at the first transaction in the page that passes isWebPage(), so a single page-like
    // transaction anywhere in the page is enough.
    for (int ix = size - 1; ix >= 0; --ix)
      {
      HttpTransaction txn_curr = _pageLast.getTransaction(ix);
      if (isWebPage(txn_curr))
        return false;
      }
    return true;
    }

  /**
   *  Derives an error if the transaction completed without a proper
   *  response (or undesired response).
   */
  private void checkError(HttpTransaction txn)
    {
    HttpResponse response = txn.getResponse();
    if (response == null)  // Not done yet.
      return;
    // An existing error on the transaction is kept, so a failure recorded earlier is not replaced
    // by the status text.
    if (HttpTypeClassifier.isHttpError(txn) && txn.getError() == null)
      {
      StatusLine status_line = response.getStatusLine();
      com.aldelix.util.Error error = new com.aldelix.util.Error(status_line.getStatusCode() + " " + status_line.getReasonPhrase());
      txn.setError(error);
      }
    }

  /**
   *  Detects whether the response represents a redirection HttpResponse.
   */
  public static boolean isRedirection(HttpResponse resp)
    {
    // Only 3xx responses count, and 304 is excluded because it carries no new location.
    if (HttpTypeClassifier.getResponseType(resp) == 300 &&
        resp.getStatusLine().getStatusCode() != 304)  // 304 Not Modified is not a redirection
      return true;

    return false;
    }

  /**
   *  Detects whether the response represents an authorization HttpResponse.
   */
  public static boolean isAuthorization(HttpResponse resp)
    {
    if (resp.getStatusLine().getStatusCode() == 401)
      return true;

    return false;
    }

  /**
   *  See if there's a new page to create as a result of the new transaction
   *  that is received.
   */
  private WebPage createPageWithAuthorization(TransactionTimingInfo tti)
    {
    if (_held_authorizations.isEmpty())
      return null;

    HttpTransaction new_txn = tti.getTransaction();
    String url = new_txn.getRequest().getFullURL(new_txn.isSecure());
    WebPage page = null;
    for (Iterator<TransactionTimingInfo> it = _held_authorizations.iterator(); it.hasNext();)
      {
      TransactionTimingInfo held = it.next();
      HttpTransaction heldtxn = held.getTransaction();
      if (!heldtxn.getRequest().getFullURL(heldtxn.isSecure()).equals(url))  // Not authorization for this request
        continue;

      // Several held entries for one URL all go into the same page. The first one creates the
      // page, and the later ones are added to it in iteration order.
      page = addTransactionTo(held, page);
      it.remove();  // Authorization is complete.
      }

    if (page != null)
      {
      // The new transaction is appended after the held ones. Only the stop time is widened here;
      // createWebPage then widens the start.
      page.add(new CompositeWrapper(new_txn));
      suggestStopTime(page, tti);
      }

    return page;
    }

  /**
   *  Set the time associated with provided TransactionTimingInfo
   *  object as the stop time of the Timeable if it is larger than
   *  the Timeable's current stop time.
   */
  static void suggestStopTime(Timeable t, TransactionTimingInfo info)
    {
    long suggestion = info.getResponseCompletedTime();
    if (t.getStopTime() < suggestion)
      t.setStopTime(suggestion);
    }

  /**
   *  Set the time associated with the provided TransactionTimingInfo
   *  object as the start time to the Timeable if it is smaller than
   *  the Timeable's current start time.
   */
  static void suggestStartTime(Timeable t, TransactionTimingInfo info)
    {
    long suggestion = info.getRequestInitiatedTime();
    if (suggestion < t.getStartTime())
      t.setStartTime(suggestion);
    }

  /**
   *  Adds the provided TransactionTimingInfo to the provided WebPage,
   *  or creates a new WebPage if the one provided is null.  It
   *  modifies the start and stop times of the WebPage as is appropriate.
   */
  private static WebPage addTransactionTo(TransactionTimingInfo info, WebPage target)
    {
    if (target == null)
      {
      target = new WebPage(info.getTransaction());

      // Only need to worry about changing times when adding to an existing page.  If
      // we're creating a page here, we know these are it's limits:
      target.setStartTime(info.getRequestInitiatedTime());
      target.setStopTime(info.getResponseCompletedTime());
      }
     else
      {
      target.add(new CompositeWrapper(info.getTransaction()));
      suggestStartTime(target, info);
      suggestStopTime(target, info);
      }

    return target;
    }

  /**
   *  Stores in page.
   */
  private WebPage storeInPage(TransactionTimingInfo timing)
    {
    WebPage pageNew = null;
    HttpTransaction txn = timing.getTransaction();
    String strReferrer = getReferrer(txn);

    WebPage pageCurrent = null;
    if (strReferrer == null)
      {   // No referrer, dump in current page.
      pageCurrent = _pageLast;
      if (_debug_recording_actions && pageCurrent != null)
         Debug.log.out("WebPageGrouper.storeInPage() - no referrer...using last page.");
      }
     else
      {   // Attempt to derive the right page based on referrer
      // The lookup key has its trailing slash trimmed, matching the keys written in createWebPage.
      // A referer that names no page, such as an image that never became a page, falls back to the
      // last page.
      pageCurrent = _pages.get(strReferrer);
      if (pageCurrent == null)   // This occurs when the referrer is a url
        {                        // to an image, and we've dropped it like filth.
        pageCurrent = _pageLast;
        }
       else 
        {
        if (_debug_recording_actions)
          Debug.log.out("WebPageGrouper.storeInPage() - placing into referrer page: " + pageCurrent.getURL());  
        }
      }

    // When there is no page at all, which is the first transaction after init(), a page is created
    // even for non-page content. The result is returned only on this path; adding to an existing
    // page returns null.
    if (pageCurrent == null)
      {
      pageCurrent = createWebPage(timing);
      pageNew = pageCurrent;
      }
    else
      {
      pageCurrent.add(new CompositeWrapper(txn));

      if (_debug_recording_actions)
        Debug.log.out("WebPageGrouper.storeInPage() - transaction " + txn.getRequest().getFullURL(txn.isSecure()) + " to " + pageCurrent.getURL());

      _redirect_manager.transactionAdded(timing, pageCurrent);
      suggestStopTime(pageCurrent, timing);
      }
    return pageNew;
    }

  /**
   *  Attempt to create a page.  If it can be determined that it really is not
   *  a page, it is simply added to the last page.  Otherwise, it is 
   *  associated with itself as a new page entirely.
   */
  public WebPage createWebPage(TransactionTimingInfo timing)
    {
    WebPage page = null;
    HttpTransaction txn = timing.getTransaction();

    // While the last page holds no transaction that passes isWebPage(), more traffic joins it
    // rather than opening a page. A forced break overrides this.
    if (isCurrentPageLackingWP() && !_force_new_page)
      {
      _pageLast.add(new CompositeWrapper(txn));
      _redirect_manager.transactionAdded(timing, _pageLast);
      page = _pageLast;
      suggestStopTime(page, timing); 
      }
     else  // It is a new page gentlemen, we can continue...
      {
      // Held 401 transactions for the same full URL become the start of the new page, ahead of the
      // request that followed them.
      page = createPageWithAuthorization(timing);

      if (page == null)
        {
        page = new WebPage(txn);
        page.setStartTime(timing.getRequestInitiatedTime());
        page.setStopTime(timing.getResponseCompletedTime());
        }
       else 
        {
        suggestStopTime(page, timing);
        }

      // The force flag is cleared only once a page has actually been opened, so a forced break
      // can't be used up by traffic that joins the last page.
      _force_new_page = false;
      _redirect_manager.transactionAdded(timing, page);
      }

    if (_debug_recording_actions)
      Debug.log.out("WebPageGrouper.createWebPage() - creating new page for " + timing.getFullURL());

    String url = page.getURL();
    if (url.endsWith("/"))
      {
      url = url.substring(0, url.length() - 1);
      }
    _pages.put(url, page);

    // On the branch that joins _pageLast, this is the only step that can move the page start
    // earlier. New pages already start at this transaction's time.
    suggestStartTime(page, timing);

    // createWebPage returns null when the transaction joined the existing last page, so analyze()
    // reports a page only when it is new. The delay of the old last page is its gap to this page's
    // start; for example, a stop at 1500 and a start at 1700 give 200. A negative gap is logged
    // but still stored.
    if (_pageLast != page)
      {
      if (_pageLast != null)
        {
        long lDelayTime = page.getStartTime() - _pageLast.getStopTime();
        if (lDelayTime < 0)
          Debug.log.out("WebPageGrouper.createWebPage() - negative think time detected", new IllegalArgumentException("Think time cannot be negative."));
        _pageLast.setTimeDelay(lDelayTime);
        }
      _pageLast = page;
      }
    else 
      page = null;

    return page;
    }

  /**
   *  Returns the request's referer without a trailing slash, or null
   *  when in activity monitor mode.
   */
  private String getReferrer(HttpTransaction txn)
    {
    // In activity monitor mode no referer is returned, so every non-page transaction goes to the
    // last page.
    if (_activity_monitor_mode) // We can't use the referrer.
      return null;
   
    HttpRequest req = txn.getRequest();
    HeaderSet header = req.getHeaders();
    String url = header.getHeaderValueByID(HeaderID.REFERER);
    if (url != null && url.endsWith("/"))
      {
      url = url.substring(0, url.length() - 1);
      }
    return url;
    }

  public WebPage getLastPage()
    {
    return _pageLast;
    }
  
  /**
   *  Forgets all known pages and starts fresh.
   */
  public void init()
    {
    _pages.clear();
    _redirect_manager.reset();
    _held_authorizations.clear();
    _pageLast = null;
    }
  
  /**
   *  Returns an indication of whether or not the HttpTransaction is an image.
   */
  public static boolean isImage(HttpTransaction txn)
    {
    return isImage(txn.getRequest(), txn.getResponse());
    }

  /**
   *  isImage()
   * 
   *  Returns an indication of whether or not the specified
   *  request and response represent a transaction that is an image.
   */
  public static boolean isImage(HttpRequest req, HttpResponse resp)
    {
    // If there's no response, we can't analyze.
    if (resp == null)
      return false;
    
    String content_type = resp.getHeaders().getHeaderValueByID(HeaderID.CONTENT_TYPE);
    if (content_type != null && content_type.startsWith("image"))
      {
      return true;
      }
    
    // The request URL is always built without the secure flag, since only the path suffix is
    // checked here.
    HttpUrl url = new HttpUrl(req.getFullURL(false));
    if (isImageByName(url.getPath()))
      {
      return true;
      }
    
    return false;
    }

  /**
   * Figure out if the response is an XML
   */
  public static boolean isXML(HttpTransaction txn)
  {
    return isXML(txn.getRequest(), txn.getResponse());
  }

  public static boolean isXML(HttpRequest request, HttpResponse response)
  {
    // If there's no response, we can't analyze.
    if (response == null)
      return false;

    String strContentType = response.getHeaders().getHeaderValueByID(
        HeaderID.CONTENT_TYPE);
    // The test is "> 0" rather than ">= 0", so a match at index 0 is not counted. For example, a
    // content type of "xml" alone does not match, but "text/xml" does.
    if (strContentType != null && strContentType.indexOf("xml") > 0)
    {
      return true;
    }

    String strURL = request.getFullURL(false);
    if (strURL.indexOf(".xml") > 0)
    {
      return true;
    }

    return false;
  }

  /**
   *  Returns an indication of whether or not the transaction represented
   *  by the HttpTransaction is a web page.
   */
  public static boolean isWebPage(HttpTransaction txn)
  {
    HttpResponse response = txn.getResponse();
    if (response == null)  // Not done yet, so we don't know what we have.
      return false;

    return isWebPage(txn.getRequest(), response);
  }

  public static boolean isErrorWebPage(HttpRequest request,
      HttpResponse response)
  {
    if (isImage(request, response))
    {
      return false;
    }

    // Truncate the URL at the query string, as that's not what we're interested
    // in here
    String strPath = request.getFullURL(false);
    int query_index = strPath.indexOf('?');
    if (query_index >= 0)
    {
      strPath = strPath.substring(0, query_index);
    }

    // Check to see if there's an html URL in the path, which indicates a web
    // page.  This is a bit deviant for the smartness expected here, but it is
    // worth making an exception if we are able to derive the right answer over
    // an invalid one.
    if (checkKnownWebPagePathEndings(strPath))
    {
      return true;
    }

    // An error path that ends in css or js is not a page. Any other path that is not an image
    // counts as a page.
    if (!checkKnownNonWebPagePathEndings(strPath))
    {
      return false;
    }

    return true;
  }

  /**
   *  isWebPage()
   *
   *  Returns an indication of whether or not the transaction represented
   *  by the request and response constitutes a web page.  Unfortunately
   *  there is no clean way to make this determination, so it needs to
   *  include a series of deductions based on the content type of the
   *  response and the extensions of the URL.  The exception is if the
   *  HttpResponse contains a redirection STATUS line, in which case it
   *  requires that characteristic to disqualify it.
   */
  public static boolean isWebPage(HttpRequest req, HttpResponse resp)
  {
    //Filter json auto refresh web request
    String json_check_type = resp.getHeaders().getHeaderValueByID(HeaderID.CONTENT_TYPE);
    // A JSON content type never counts as a page, even for a POST, and this check runs before the
    // error and status checks.
    if (json_check_type != null && json_check_type.toLowerCase().indexOf("json") > -1)
      return false;

    // First of all, if it is an HTTP error, it really is a web page for all intents and purposes,
    // but we need to be a lot smarter about our determinations.  To figure out if it really is
    // at this stage, we check for what's NOT right.
    if (HttpTypeClassifier.isHttpError(resp))
    {
      return isErrorWebPage(req, resp);
    }

    // Immediately get the case where it is a redirection or an authorization.  These
    // are responses from a web server, but not from a web page, and the conclusion may
    // be derived form the request method and URL if no other data is available.  Right
    // up front, this can be determined with a simple observation of the response data
    // itself.
    if (isRedirection(resp))
    {
      return false;
    }
    if (isAuthorization(resp))
    {
      return false;
    }

    // Truncate the URL at the query string, as it is not what we're interested
    // in here
    String url = req.getFullURL(false);
    String url_path = url;
    int query_index = url.indexOf('?');
    if (query_index >= 0)
    {
      url_path = url.substring(0, query_index);
    }

    // No Content, Reset Content, and an empty OK response are never pages.

    MessageBody body = resp.getBody();

    int status = resp.getStatusLine().getStatusCode();
    if (status == 204 || 
        status == 205)
    {
      return false;
    }

    // An empty 200 is never a page. An empty body with another status carries on to the path
    // checks below.
    if (body == null || body.getLength() == 0)
    {
      if (status == 200)
      {
        return false;
      }
    }

    // If the status code anything but OK, we need to do something
    // different than to consider that a web page if an image or
    // other non-webpage style item.

    if (status != 200)
    {
      if (isImage(req, resp))
      {
        return false;
      }
      else
      {
        // Let's see if we can pick a hidden html page...
        if (checkKnownWebPagePathEndings(url_path))
        {
          return true;
        }
        else if (!checkKnownNonWebPagePathEndings(url_path))
        {
          return false;  // Otherwise, if there's a reason not to open a page,
                         // we need to find it.
        }
      }
    }

    // Isn't it weird how we just sort of fell through this?  Well, that's what
    // happens when we call a function to see if there's an error, rather than
    // making sure it is good.  Just because it isn't an error doesn't make it
    // a page.  Fortunately, this can get fixed by observation now.  Since we
    // don't have anything to go on from the response, we're down to content
    // types, and from there we go to the filename in the URL.  If there's
    // nothing to be derived from that, we're going to assume it isn't a page
    // unless it is POST or PUT based, in which case we'll go with that.

    String strContentType = resp.getHeaders().getHeaderValueByID(
        HeaderID.CONTENT_TYPE);
    if (strContentType != null)
    {
      if (_debug_content_interpretation)
      {
        Debug.log.out("WebPageGrouper:isWebPage(): " + req.getFullURL(false)
            + " has content type: " + strContentType);
      }
      // So if the content type is html, it has to be telling the truth.
      // Otherwise, don't care and go for standard.
      if (strContentType.indexOf("html") > -1)
      {
        ByteArrayBuffer buffer = resp.getContent();
        if (buffer != null
            && (ByteArrayUtils.findSubarray(buffer.peekByteArray(), 0, buffer
                .getDataLength(), "<html".getBytes()) >= 0 || ByteArrayUtils
                .findSubarray(buffer.peekByteArray(), 0, buffer.getDataLength(),
                    "<HTML".getBytes()) >= 0))
        {
          if (_debug_content_interpretation)
          {
            Debug.log.out("WebPageGrouper:isWebPage(): "
                + req.getFullURL(false)
                + " is a web page because it contains <html or <HTML");
          }
          return true;
        }
        else
        {
          return false;  // Otherwise, if there's a reason not to open a page,
                         // we need to find it.
        }
      }
      else
      {
        // Same idea with xml, but we'll let two hits in to be sure.
        // xml, could also presumably be identified by the .xml at the
        // end of the URL, but that's at a superior priority to the
        // <?xml and <?xml-stylesheet of html to represent the top.
        // Frankly, either would work, but whereas the lack of a .xml
        // ending would clue us to the idea that it is a file that
        // started life on a hard disk, the ultimate test of a link,
        // the combination of both would leave us with a pretty
        // reasonable solution to testing for html.
        if (strContentType.indexOf("xml") > -1)
        {
          ByteArrayBuffer buffer = resp.getContent();
          // Both the "<?xml " marker with its trailing space and "<?xml-stylesheet" must be
          // present. An XML document without a stylesheet is not a page.
          if (buffer != null
              && ByteArrayUtils.findSubarray(buffer.peekByteArray(), 0, buffer
                  .getDataLength(), "<?xml ".getBytes()) >= 0
              && ByteArrayUtils.findSubarray(buffer.peekByteArray(), 0, buffer
                  .getDataLength(), "<?xml-stylesheet".getBytes()) >= 0)
          {
            if (_debug_content_interpretation)
            {
              Debug.log
                  .out("WebPageGrouper:isWebPage(): "
                      + req.getFullURL(false)
                      + " is a web page because it contains <?xml and <?xml-stylesheet");
            }
            return true;
          }
          else
          {
            return false;  // Otherwise, if there's a reason not to open a page,
                           // we need to find it.
          }
        }
        else if (strContentType.indexOf("text/css") > -1)
        {
          return false;
        }
        else if (strContentType.indexOf("text/javascript") > -1)
        {
          return false;
        }
      }
    }

    // Only an unknown content type, or none at all, reaches the path checks. A path ending in css
    // or js returns false before the method is checked.
    if (isImage(req, resp))
    {
      return false;
    }
    else
    {
      // Let's see if we can pick a hidden html page...
      if (checkKnownWebPagePathEndings(url_path))
      {
        return true;
      }
      else if (!checkKnownNonWebPagePathEndings(url_path))
      {
        return false;  // Otherwise, if there's a reason not to open a page,
                       // we need to find it.
      }
    }

    // Nothing in the content type or the URL decided it, so only a POST or
    // PUT request is called a web page, even if we can't really prove it.

    RequestLine reqLine = req.getRequestLine();
    HttpRequestMethod method = reqLine.getMethod();
    // Only a POST or PUT with no other evidence counts as a page. A GET with no evidence does not.
    if (method.equals(HttpRequestMethod.POST)
        || method.equals(HttpRequestMethod.PUT))
    {
      if (_debug_content_interpretation)
      {
        Debug.log.out("WebPageGrouper:isWebPage(): " + url
            + " is a POST or PUT, therefore a web page");
      }
      return true;
    }

    return false;
  }

  /**
   * For a check to be considered a web request, it must end in html, htm, asp, jsp, cfm, php or a slash
   *
   * @param strPath the called web request
   * @return true if the path ends in html, htm, asp, jsp, cfm, php or a slash
   */
  public static boolean checkKnownWebPagePathEndings(String strPath)
  {
    // The suffixes are compared without a dot and in lower case only. For example, "/graphql" does
    // not match, but "/xhtml" and "/sitemap.php" do. A trailing slash marks a directory-style
    // page.
    if (strPath.endsWith("html")
        || strPath.endsWith("htm")
        || strPath.endsWith("asp")
        || strPath.endsWith("jsp")
        || strPath.endsWith("cfm")
        || strPath.endsWith("php")
        || strPath.endsWith("/"))
    {//homepage request looks like www.xxxxxx.com/portal/ which should return true
      if (_debug_content_interpretation)
      {
        Debug.log.out("WebPageGrouper:checkKnownWebPagePathEndings(): "
            + strPath + " is a web page");
      }
      return true;
    }
    return false;
  }

  /**
   * Detect css and js files, both are not web page links
   * @param strPath the URL link
   * @return true if the path is not css or js
   */
  public static boolean checkKnownNonWebPagePathEndings(String strPath)
  {
    // The suffixes have no dot, so a path such as "/settings" does not match, but "/maps/ajs"
    // does. This returns false when the path is a non-page.
    if (strPath.endsWith("css") || strPath.endsWith("js"))
    {
      if (_debug_content_interpretation)
      {
        Debug.log.out("WebPageGrouper:checkKnownNonWebPagePathEndings(): "+ strPath + " is not a web page");
      }
      return false;
    }
    return true;
  }

  public static boolean isImageByName(String strPath)
    {
    if (strPath == null)
      {
      return false;
      }
    else if (strPath.endsWith("gif") || strPath.endsWith("GIF") ||
             strPath.endsWith("jpg") || strPath.endsWith("JPG") ||
             strPath.endsWith("png") || strPath.endsWith("PNG") ||
             strPath.endsWith("bmp") || strPath.endsWith("BMP") ||
             strPath.endsWith("ico") || strPath.endsWith("ICO") ||
             strPath.endsWith("jpeg") || strPath.endsWith("JPEG"))
      {
      if (_debug_content_interpretation)
        Debug.log.out("WebPageGrouper:checkKnownImagePathEndings(): " + strPath + " is an image");
      return true;
      }
    return false;
    }

  public void setActivityMonitorMode(boolean b)
    {
    _activity_monitor_mode = b;
    }

  public void setPageAnalysisMode(boolean b)
    {
    _page_analysis_mode = b;
    }

  public boolean isRecordImages()
    {
    return _record_images;
    }

  public void setRecordImages(boolean recordImages)
    {
    this._record_images = recordImages;
    }

  public boolean isRecordWebPpages()
    {
    return _record_web_pages;
    }

  public void setRecordWebPages(boolean recordWebPages)
    {
    this._record_web_pages = recordWebPages;
    }

  // Members
  public static boolean _debug_content_interpretation = DebugProperties.getDebugState("WebPageGrouper.content_interpretation");  
  public static boolean _debug_recording_actions = DebugProperties.getDebugState("Recorder.actions");  
  private boolean _record_images;
  private boolean _record_web_pages;
  /**
   * The keys are page URLs without a trailing slash. Only init() empties the map.
   */
  private HashMap<String, WebPage> _pages = new HashMap<String, WebPage>();   // Collection of WebPages, with keys representing the URLs used to describe them.
  private final RedirectManager _redirect_manager = new RedirectManager();  
  private WebPage _pageLast = null;
  private Collection<TransactionTimingInfo> _held_authorizations = new ArrayList<TransactionTimingInfo>();
  private boolean _force_new_page = false;   // When true, causes analyzer to override normal behavior and create new page
  private boolean _activity_monitor_mode = false;  // When true, does not attempt to use referer field for web page derivation
  /**
   * With this true, each transaction that passes isWebPage() opens a page. When it is false, pages
   * open only after forceNewPage() or when none exists yet.
   */
  private boolean _page_analysis_mode = true;
	}
