/*
 * Tests the system licence, the one licence the engine has installed: its demo state while none is
 * installed, reading and checking parameters once one is, and the expiry date. Each test resets it
 * afterwards because install changes it for the whole engine.
 */
package ch.veltavan.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SystemLicenceTest
{
  @AfterEach
  void reset()
  {
    TestLicences.reset();
  }

  @Test
  void demoUntilInstalled()
  {
    // Without a licence the engine runs in demo mode: nothing is installed or valid, there is no
    // expiry date, and so nothing has expired.
    assertTrue(SystemLicence.isDemo());
    assertFalse(SystemLicence.isInstalled());
    assertFalse(SystemLicence.isValid());
    assertTrue(SystemLicence.signedLicence().isEmpty());
    assertNull(SystemLicence.getValidUntil());
    assertFalse(SystemLicence.isExpired());
    // verifyEnterprise states in its message that no licence is installed at all.
    var ex = assertThrows(InvalidLicenceException.class, SystemLicence::verifyEnterprise);
    assertTrue(ex.getMessage().contains("no licence is installed at all"));
  }

  @Test
  void licenceNotSignedByTheVendorIsInstalledButRefused() throws Exception
  {
    var signed = TestLicences.ownSigned("4711", "licence.type", "Enterprise Edition", "server.users.limit", "25");
    // install accepts a licence signed with the test's own keys, so every parameter read works,
    // but isValid and each verify method refuse it.
    SystemLicence.install(signed);
    assertTrue(SystemLicence.isInstalled());
    assertTrue(SystemLicence.isEnterprise());
    assertFalse(SystemLicence.isDemo());
    assertEquals(25, SystemLicence.getIntParam("server.users.limit"));
    assertEquals("4711", SystemLicence.getParams().getProperty("licence.number"));
    assertTrue(SystemLicence.isParamDefined("licence.type"));
    assertEquals(signed.getLicence(), SystemLicence.licence());

    assertFalse(SystemLicence.isValid());
    assertThrows(InvalidLicenceException.class, () -> SystemLicence.verify(signed));
    assertThrows(InvalidLicenceException.class, SystemLicence::verifyEnterprise);
    assertThrows(InvalidLicenceException.class, SystemLicence::verifyStandard);
  }

  @Test
  void expiry() throws Exception
  {
    SystemLicence.install(TestLicences.ownSigned("4711", "licence.valid.until", "2020-06-30"));
    assertEquals(LocalDate.of(2020, 6, 30), SystemLicence.getValidUntil());
    // An end date in the past means the licence has expired; on the last valid day itself it has
    // not expired, and on the next day it has.
    assertTrue(SystemLicence.isExpired());
    assertFalse(SystemLicence.isExpiredAt(LocalDate.of(2020, 6, 30)));
    assertTrue(SystemLicence.isExpiredAt(LocalDate.of(2020, 7, 1)));

    // A second install replaces the first, and the expiry must be an ISO date in year-month-day
    // order, so the dotted form fails with DateTimeParseException when it is read, not when it is
    // installed.
    SystemLicence.install(TestLicences.ownSigned("4711", "licence.valid.until", "30.06.2020"));
    assertThrows(DateTimeParseException.class, SystemLicence::getValidUntil);
  }
}
