package com.aldelix.util;

/**
 *  Something that spans a time, in milliseconds.
 */
public interface Timeable
  {
  /**
   * Start and stop share one millisecond clock, so stop minus start is the span.
   */
  long getStartTime();

  void setStartTime(long time);

  long getStopTime();

  void setStopTime(long time);
  }
