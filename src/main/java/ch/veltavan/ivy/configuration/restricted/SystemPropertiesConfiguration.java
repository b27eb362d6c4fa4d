package ch.veltavan.ivy.configuration.restricted;

import java.util.Optional;

/**
 * Configuration that answers from the Java system properties (e.g. <code>-DLicence=...</code>).
 */
public class SystemPropertiesConfiguration implements IConfiguration
{
  @Override
  public Optional<String> get(String key)
  {
    return Optional.ofNullable(System.getProperty(key));
  }
}
