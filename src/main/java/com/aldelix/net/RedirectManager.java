package com.aldelix.net;

import java.util.HashMap;

/**
 *  Remembers the page that each redirection response went into, by the
 *  redirected request's URL.
 */
public class RedirectManager
  {
  public void transactionAdded(TransactionTimingInfo timing, WebPage page)
    {
    // Only responses that WebPageGrouper.isRedirection accepts are kept; a later redirection of
    // the same URL replaces the page.
    if (timing.getTransaction().getResponse() != null && WebPageGrouper.isRedirection(timing.getTransaction().getResponse()))
      _redirect_pages.put(timing.getFullURL(), page);
    }

  public void reset()
    {
    _redirect_pages.clear();
    }

  private final HashMap<String, WebPage> _redirect_pages = new HashMap<String, WebPage>();
  }
