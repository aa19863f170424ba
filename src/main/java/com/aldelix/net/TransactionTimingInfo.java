package com.aldelix.net;

import com.dalvinia.net.http.HttpTransaction;

/**
 *  A transaction with the times, in milliseconds, when its request was
 *  initiated and its response completed.
 */
public class TransactionTimingInfo
  {
  /**
   * Times are epoch milliseconds as the caller took them; Recorder takes the completed time when
   * it receives the transaction.
   */
  public TransactionTimingInfo(HttpTransaction txn, long requestInitiatedTime, long responseCompletedTime)
    {
    _txn = txn;
    _request_initiated_time = requestInitiatedTime;
    _response_completed_time = responseCompletedTime;
    }

  public HttpTransaction getTransaction()
    {
    return _txn;
    }

  public long getRequestInitiatedTime()
    {
    return _request_initiated_time;
    }

  public long getResponseCompletedTime()
    {
    return _response_completed_time;
    }

  public String getFullURL()
    {
    return _txn.getRequest().getFullURL(_txn.isSecure());
    }

  private final HttpTransaction _txn;
  private final long _request_initiated_time;
  private final long _response_completed_time;
  }
