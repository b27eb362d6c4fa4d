/*
 * Checks a licence's signature against a public key, then its optional key version, then its
 * optional expiry date, and stops at the first failure with an InvalidLicenceException. The
 * licence-only constructor leaves the signed licence and key null, so verify() needs the
 * two-argument constructor, while isExpiredAt and getValidUntil work with either.
 */
package ch.veltavan.licence;

import java.security.PublicKey;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalQueries;

import org.apache.commons.lang3.StringUtils;

/**
 * Verifies the signature, the key version and the expiry date of a licence.
 */
class LicenceVerifier
{
  static final int CURRENT_VERSION = 13000;

  private final SignedLicence signedLicence;
  private final Licence licence;
  private final PublicKey publicKey;

  LicenceVerifier(SignedLicence signLicence, PublicKey publicKey)
  {
    this.signedLicence = signLicence;
    this.licence = signLicence.getLicence();
    this.publicKey = publicKey;
  }

  LicenceVerifier(Licence licence)
  {
    this.licence = licence;
    this.publicKey = null;
    this.signedLicence = null;
  }

  void verify() throws InvalidLicenceException
  {
    signedLicence.verifySignature(publicKey);
    verifyVersion();
    verifyExpired();
  }

  private void verifyVersion() throws InvalidLicenceException
  {
    // A licence without a key version passes this check.
    if (!licence.isSet("licence.keyversion"))
    {
      return;
    }

    String versionStr = licence.getParameter("licence.keyversion");
    try
    {
      // Only the text after the first '/' is parsed, so "x/13000" yields 13000; with no '/',
      // indexOf gives -1 and the whole string is parsed.
      int keyversion = Integer.parseInt(versionStr.substring(versionStr.indexOf('/') + 1));
      if (keyversion != CURRENT_VERSION)
      {
        throw new InvalidLicenceException("Invalid licence version " + keyversion + " (require " + CURRENT_VERSION
                + ")");
      }
    }
    catch (NumberFormatException ex)
    {
      throw new InvalidLicenceException("Invalid licence version format: " + versionStr, ex);
    }
  }
  
  private void verifyExpired() throws InvalidLicenceException
  {
    if (!licence.isSet("licence.valid.until"))
    {
      return;
    }
    
    try
    {
		if (isExpiredAt(LocalDate.now()))
		  {
		    throw new InvalidLicenceException("Licence has expired.");
		  }
    }
    catch (DateTimeParseException ex)
    {
      // Parse failures from getValidUntil surface here as an invalid licence.
      throw new InvalidLicenceException("Ill-formatted licence expiring date.", ex);
    }
  }

  boolean isExpiredAt(LocalDate date)
  {
    var validUntil = getValidUntil();
    if (validUntil == null)
    {
      return false;
    }
    // On the validUntil day itself isAfter is false, so the licence still counts as valid that
    // whole day.
    return date.isAfter(validUntil);
  }

  LocalDate getValidUntil()
  {
    var validUntil = licence.getParameter("licence.valid.until");
    // An empty value yields null, which isExpiredAt treats as never expiring.
    if (StringUtils.isEmpty(validUntil))
    {
      return null;
    }
    // ISO_LOCAL_DATE expects yyyy-MM-dd and throws DateTimeParseException otherwise.
    return DateTimeFormatter.ISO_LOCAL_DATE.parse(validUntil, TemporalQueries.localDate());
  }

}
