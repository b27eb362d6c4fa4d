package ch.veltavan.io;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilities for paths and file names
 */
public final class PathUtils
{
  private PathUtils()
  {
  }

  /**
   * @param fileName a file name, e.g. <code>my.lic</code>
   * @return the extension without its dot, e.g. <code>lic</code>; empty if the name has none
   */
  public static String toExtension(String fileName)
  {
    return StringUtils.substringAfterLast(fileName, ".");
  }
}
