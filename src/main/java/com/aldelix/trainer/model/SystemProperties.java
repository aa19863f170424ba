package com.aldelix.trainer.model;

import java.io.File;

/**
 *  The recorder's settings, read from Java system properties.
 */
public class SystemProperties
  {
  public static SystemProperties getInstance()
    {
    return _instance;
    }

  /**
   *  The workspace folder: the "workspace" property, by default "workspace" in the current directory.
   */
  public static String getWorkspaceLocation()
    {
    // The default resolves against the current directory at call time.
    return System.getProperty("workspace", new File("workspace").getAbsolutePath());
    }

  public boolean getRecordImages()
    {
    // Any value other than "true", in any case, reads as false.
    return Boolean.parseBoolean(System.getProperty("record.images", "true"));
    }

  public boolean getRecordPages()
    {
    return Boolean.parseBoolean(System.getProperty("record.pages", "true"));
    }

  /**
   *  The port of the recorder's HTTPS server; 0 takes any free port.
   */
  public int getRecorderPort()
    {
    // Returns 4112 when the property is unset or is not a number Integer.decode accepts.
    return Integer.getInteger("recorder.port", 4112);
    }

  private static final SystemProperties _instance = new SystemProperties();
  }
