package com.aldelix.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Reads values from an application bundle's Info.plist.
 */
public class RegexPlistParser
  {
  /**
   *  Returns the CFBundleShortVersionString of the plist, or null when it has none.
   */
  public static String getVersion(String plistPath) throws IOException
    {
    // A missing file throws IOException.
    String plist = new String(Files.readAllBytes(Paths.get(plistPath)), StandardCharsets.UTF_8);
    Matcher matcher = VERSION.matcher(plist);
    // The first match wins. Only the XML plist form can match, and entities such as &amp; stay
    // undecoded.
    return matcher.find() ? matcher.group(1).trim() : null;
    }

  private static final Pattern VERSION = Pattern.compile("<key>\\s*CFBundleShortVersionString\\s*</key>\\s*<string>([^<]*)</string>");
  }
