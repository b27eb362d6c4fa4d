/*
 * Checks the licence's two contributions to the engine: the error report part written by
 * LicenceDumper and the usage metric of LicenceUsageMetric, each first without a licence and then
 * with one installed.
 */
package ch.veltavan.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.error.dumper.DumperContext;
import ch.veltavan.licence.error.dumper.impl.LicenceDumper;
import ch.veltavan.licence.usage.LicenceUsageMetric;
import ch.veltavan.licence.usage.LicenceUsageMetric.LicenceMetric;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The licence's part of the engine's error report and usage metrics
 */
class EngineContributionsTest
{
  @AfterEach
  void reset()
  {
    // The system licence is static and shared by all tests, so a licence installed by one test
    // would otherwise still be there in the next.
    TestLicences.reset();
  }

  @Test
  void errorDump() throws Exception
  {
    // Without a licence, the dumper writes only this fixed sentence.
    assertEquals("No licence installed!", dump());
    var signed = TestLicences.ownSigned("4711");
    SystemLicence.install(signed);
    // With a licence, the dump is the licence's ASCII-only text, because loading the dump back
    // yields a signed licence equal to the installed one.
    assertEquals(signed, SignedLicence.load().fromAsciiOnlyString(dump()));
  }

  @Test
  void usageMetric() throws Exception
  {
    var metric = new LicenceUsageMetric();
    // Without an installed licence the metric is expected to be irrelevant, so the engine collects
    // nothing from it.
    assertFalse(metric.isRelevant());
    SystemLicence.install(TestLicences.ownSigned("4711", "licencee.organisation", "ACME", "licencee.individual", "Jane"));
    assertTrue(metric.isRelevant());
    assertEquals(Map.of("Licence", new LicenceMetric("4711", "ACME", "Jane")), metric.contribute());
  }

  private static String dump()
  {
    var report = new StringWriter();
    // DumperContext flushes after each print, so the StringWriter already holds the whole report
    // when it is read.
    new LicenceDumper().dump(new DumperContext(new PrintWriter(report)));
    return report.toString();
  }
}
