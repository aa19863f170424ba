package com.aldelix.net;

import com.aldelix.model.CompositeWrapper;
import com.aldelix.util.Timeable;
import com.dalvinia.net.http.HttpTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 *  A web page: the transaction that opened it, then the transactions
 *  added to it, with the time it spans and the think time after it.
 */
public class WebPage implements Timeable
  {
  public WebPage(HttpTransaction txn)
    {
    // The first transaction is added here and nothing removes one, so index 0 always exists for
    // getURL.
    add(new CompositeWrapper(txn));
    }

  public void add(CompositeWrapper wrapper)
    {
    _composites.add(wrapper);
    }

  /**
   *  The number of transactions, the page's own first one included.
   */
  public int getCompositeSize()
    {
    return _composites.size();
    }

  /**
   *  The transaction at ix; 0 is the page's own first transaction.
   */
  public HttpTransaction getTransaction(int ix)
    {
    // An index outside 0 to getCompositeSize() - 1 throws IndexOutOfBoundsException.
    return _composites.get(ix).getTransaction();
    }

  public String getURL()
    {
    HttpTransaction txn = getTransaction(0);
    return txn.getRequest().getFullURL(txn.isSecure());
    }

  /**
   * Think time after the page, in milliseconds.
   */
  public long getTimeDelay()
    {
    return _time_delay;
    }

  public void setTimeDelay(long delay)
    {
    _time_delay = delay;
    }

  public long getStartTime()
    {
    return _start_time;
    }

  public void setStartTime(long time)
    {
    _start_time = time;
    }

  public long getStopTime()
    {
    return _stop_time;
    }

  public void setStopTime(long time)
    {
    _stop_time = time;
    }

  private final List<CompositeWrapper> _composites = new ArrayList<CompositeWrapper>();
  /**
   * All three times stay 0 until their setters are called.
   */
  private long _start_time;
  private long _stop_time;
  private long _time_delay;
  }
