/*
 * Test helpers build "XY" licences from key/value pairs, sign them with one key pair shared by the
 * tests, and reset global licence state between tests.
 */
package ch.veltavan.licence;

import ch.veltavan.licence.url.PublicUrls;

import java.security.KeyPair;
import java.security.SignatureException;

/**
 * Licences signed with a key pair of the tests' own: the engine's {@link SystemLicence} refuses them.
 */
final class TestLicences
{
  static final KeyPair OWN_KEYS = KeyUtil.generateKeys(null);

  private TestLicences()
  {
  }

  static Licence licence(String number, String... keyValues)
  {
    var licence = new Licence("XY", number);
    // Arguments are read as key, value pairs; an odd count makes the last index step past the
    // array end.
    for (int i = 0; i < keyValues.length; i += 2)
    {
      licence.setParameter(keyValues[i], keyValues[i + 1]);
    }
    return licence;
  }

  static SignedLicence ownSigned(String number, String... keyValues) throws SignatureException
  {
    return SigUtil.signLicence(licence(number, keyValues), OWN_KEYS.getPrivate());
  }

  /**
   * Clears process-wide licence state so one test's setup does not leak into the next.
   */
  static void reset()
  {
    SystemLicence.reset();
    PublicUrls.clearInstance();
    LicenceEventManager.getInstance().clear();
    System.clearProperty("Licence");
  }
}
