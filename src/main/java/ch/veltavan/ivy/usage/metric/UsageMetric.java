package ch.veltavan.ivy.usage.metric;

import ch.veltavan.licence.SystemLicence;

import java.util.Map;

/**
 * Contributes values to the engine's usage metrics
 */
public interface UsageMetric
{
  /**
   * @return whether this metric is to be collected
   */
  boolean isRelevant();

  /**
   * @return the values of this metric by their names
   */
  Map<String, ?> contribute();

  /**
   * @return true while the engine runs with a licence that is not a demo licence
   */
  default boolean isProductiveEngine()
  {
    return !SystemLicence.isDemo();
  }
}
