package com.aldelix.util;

/**
 *  Debug switches, each a system property set to "true".
 */
public class DebugProperties
  {
  public static boolean getDebugState(String name)
    {
    // True only for "true", in any case; unset or other values give false.
    return Boolean.getBoolean(name);
    }
  }
