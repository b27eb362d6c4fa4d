package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.di.restricted.DiCore;

import java.util.Optional;

import com.google.inject.ImplementedBy;

/**
 * The engine's configuration
 */
@ImplementedBy(SystemPropertiesConfiguration.class)
public interface IConfiguration
{
  /**
   * @param key the configuration key
   * @return the configured value or empty if the key is not configured
   */
  Optional<String> get(String key);

  /**
   * @return the configuration of the engine
   */
  static IConfiguration instance()
  {
    return DiCore.getGlobalInjector().getInstance(IConfiguration.class);
  }
}
