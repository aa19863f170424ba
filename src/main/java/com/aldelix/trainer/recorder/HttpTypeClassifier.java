package com.aldelix.trainer.recorder;

import com.dalvinia.net.http.HttpResponse;
import com.dalvinia.net.http.HttpTransaction;

/**
 *  Classifies responses by their status codes.
 */
public class HttpTypeClassifier
  {
  public static boolean isHttpError(HttpTransaction txn)
    {
    // A transaction with no response is not an error.
    return txn.getResponse() != null && isHttpError(txn.getResponse());
    }

  /**
   *  True for a status of 400 and up.
   */
  public static boolean isHttpError(HttpResponse resp)
    {
    return resp.getStatusLine().getStatusCode() >= 400;
    }

  /**
   *  The status class of the response: 200, 300, 400 or 500 (100 for informational).
   */
  public static int getResponseType(HttpResponse resp)
    {
    // Integer division drops the last two digits: 404 gives 400, 302 gives 300.
    return resp.getStatusLine().getStatusCode() / 100 * 100;
    }
  }
