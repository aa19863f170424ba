package com.aldelix.util;

/**
 *  An error found in a recorded transaction.
 */
public class Error
  {
  public Error(String message)
    {
    _message = message;
    }

  /**
   * Returns the message as given, or null when it was built with null.
   */
  public String toString()
    {
    return _message;
    }

  private final String _message;
  }
