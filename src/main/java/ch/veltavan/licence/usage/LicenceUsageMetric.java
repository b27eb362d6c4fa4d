/*
 * Supplies licence identification to usage metrics: it contributes only on productive engines, and
 * then reads three licence parameters into one record.
 */
package ch.veltavan.licence.usage;

import ch.veltavan.ivy.usage.metric.UsageMetric;
import ch.veltavan.licence.SystemLicence;

import java.util.Map;

/**
 * Provides licence usage data (licence number and licencee) to the usage metrics.
 */
public class LicenceUsageMetric implements UsageMetric
{
  public record LicenceMetric(String number, String organisation, String individual) {}

  @Override
  public boolean isRelevant()
  {
    return isProductiveEngine();
  }

  @Override
  public Map<String, LicenceMetric> contribute()
  {
    // Parameters are read on every call, so the metric reflects the licence loaded at that moment.
    var metric = new LicenceMetric(
            SystemLicence.getParam("licence.number"),
            SystemLicence.getParam("licencee.organisation"),
            SystemLicence.getParam("licencee.individual")
    );
    // Map.of yields an immutable single-entry map keyed "Licence".
    return Map.of("Licence", metric);
  }
}
