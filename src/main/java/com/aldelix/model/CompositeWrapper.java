package com.aldelix.model;

import com.dalvinia.net.http.HttpTransaction;

/**
 *  One transaction of a web page.
 */
public class CompositeWrapper
  {
  /**
   * Keeps the transaction as given; the reference never changes afterwards.
   */
  public CompositeWrapper(HttpTransaction txn)
    {
    _txn = txn;
    }

  public HttpTransaction getTransaction()
    {
    return _txn;
    }

  private final HttpTransaction _txn;
  }
