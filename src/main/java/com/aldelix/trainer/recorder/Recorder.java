package com.aldelix.trainer.recorder;

import com.aldelix.net.TransactionTimingInfo;
import com.aldelix.net.WebPage;
import com.aldelix.net.WebPageGrouper;
import com.dalvinia.net.http.HttpTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 *  Records the browser's transactions, while recording, into the pages of
 *  a test case.
 */
public class Recorder
  {
  public static Recorder getInstance()
    {
    return _instance;
    }

  /**
   * All members lock this recorder, so each transaction is grouped wholly before or after a start
   * or stop.
   */
  public synchronized boolean getRecording()
    {
    return _recording;
    }

  public synchronized void startRecording()
    {
    // A new recording starts with fresh grouping and no pages.
    _grouper.init();
    _pages.clear();
    _recording = true;
    }

  public synchronized void stopRecording()
    {
    _recording = false;
    }

  /**
   *  The pages of the test case, in recorded order.
   */
  public synchronized List<WebPage> getPages()
    {
    // A copy, so callers can iterate while transactions keep arriving.
    return new ArrayList<WebPage>(_pages);
    }

  /**
   *  Groups the transaction, started at startMs and completed now, into the test case's pages.
   */
  public synchronized void processBrowserTransaction(HttpTransaction txn, long startMs)
    {
    // The completed time is taken here, when the transaction is handed over. A null from analyze
    // adds no page.
    WebPage page = _grouper.analyze(new TransactionTimingInfo(txn, startMs, System.currentTimeMillis()));
    if (page != null)
      _pages.add(page);
    }

  private static final Recorder _instance = new Recorder();
  private final WebPageGrouper _grouper = new WebPageGrouper();
  private final List<WebPage> _pages = new ArrayList<WebPage>();
  private boolean _recording = false;
  }
