package com.aldelix.util;

import java.util.ResourceBundle;

/**
 *  The user-visible texts, from the text.properties bundle.
 */
public class TextFactory
  {
  public static String getText(String key)
    {
    // A missing key throws MissingResourceException; the default locale picks the bundle.
    return ResourceBundle.getBundle("text").getString(key);
    }
  }
