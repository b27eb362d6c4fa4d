/*
 * Writes the installed signed licence into the dumper context as ASCII-only text, or a fixed
 * notice when none is installed.
 */
package ch.veltavan.licence.error.dumper.impl;

import ch.veltavan.ivy.error.dumper.Dumper;
import ch.veltavan.ivy.error.dumper.DumperContext;
import ch.veltavan.licence.SignedLicence;
import ch.veltavan.licence.SystemLicence;
import ch.veltavan.util.IvyRuntimeException;

import java.io.IOException;

public class LicenceDumper implements Dumper
{
  @Override
  public String name()
  {
    return "License";
  }

  @Override
  public void dump(DumperContext ctx)
  {
    // Only a licence passed to install makes this Optional present, so the demo licence is never
    // dumped.
    String content = SystemLicence.signedLicence()
      .map(LicenceDumper::toLicenceString)
      .orElse("No licence installed!");
    ctx.print(content);
  }

  private static String toLicenceString(SignedLicence licence)
  {
    try
    {
      return licence.save().toAsciiOnlyString();
    }
    catch (IOException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }
}
