package com.aldelix.util;

/**
 *  The debug log, written to standard error.
 */
public class Debug
  {
  public static final Debug log = new Debug();

  public void out(String message)
    {
    System.err.println(message);
    }

  public void out(String message, Throwable t)
    {
    System.err.println(message + ": " + t);
    // The stack trace also goes to standard error, after the message line.
    t.printStackTrace();
    }
  }
