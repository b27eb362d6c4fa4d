package ch.veltavan.licence;

import java.security.PublicKey;
import java.time.LocalDate;
import java.util.Optional;
import java.util.Properties;

/**
 * Install a {@link SignedLicence} and check the characteristics (version, type, limits, ...) of this license.<br> 
 * By default a Demo licence is installed.
 * You may do {@link #install(SignedLicence)} to install another licence.
 */
public class SystemLicence
{

  /**
   * Base64-encoded public key that KeyUtil.decodeKey64 decodes at class initialisation and again
   * on reset().
   */
  private static final String PUBLIC_KEY = "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGAexTu+1H4Def2RQ7RrUFurIgCKCPSkbhG9QhmWW16iyVUpZSgFnHhTNZi8ZCq+EH/3lMaCYMX823wgEU3KBOWiVUjYGfsAW58Q6WmFTBmD1sDVdelhvOqHaZAH8E8apLzWmkH+QnAJDxe5euY9+bOBNp+VIed6OfJEbOePrMLI+0=";
  
  /**
   * Demo licence provided as long as no licence is installed
   */
  private static final Licence DEMO_LICENCE = new Licence("Demo", "DEMO-DEMO-DEMO-DEMO");
  /**
   * Static blocks run in textual order, so the demo parameters are set before the block below
   * makes DEMO_LICENCE the current licence.
   */
  static
  {
    DEMO_LICENCE.setParameter("licence.keyversion", "axonivy/13000");
    DEMO_LICENCE.setParameter("licencee.organisation", "Demo");
    DEMO_LICENCE.setParameter("licencee.individual","Demo");
    DEMO_LICENCE.setParameter("licence.type", "Demo");
    DEMO_LICENCE.setParameter("server.users.limit", "0");
    DEMO_LICENCE.setParameter("server.sessions.limit", "0");
    DEMO_LICENCE.setParameter("licence.valid.until", "");
  }
  
  private static PublicKey publicKey;
  
  private static Licence licence;
  private static SignedLicence signedLicence;
  
  static 
  {
    // publicKey is not final because publicKey(PublicKey) can replace it and reset() restores this
    // decoded default.
    publicKey = KeyUtil.decodeKey64(PUBLIC_KEY);
    licence = DEMO_LICENCE;
  }
  
  /**
   * Installs a licence.
   * 
   * @param signLic the signed licence to install
   */
  public static void install(SignedLicence signLic)
  {
    // The signature is not checked here; call verify before installing, or isValid afterwards.
    signedLicence = signLic;
    // From now on all parameter getters read this licence instead of the demo licence.
    licence = signedLicence.getLicenceDirectAccess();
  }

  /**
   * Verifies the given signed licence by using the engine public key
   * @param signLic the signed licence to verify
   * @throws InvalidLicenceException licence decode or signature invalid
   */
  public static void verify(SignedLicence signLic) throws InvalidLicenceException {
    new LicenceVerifier(signLic, publicKey).verify();
  }
  
  /**
   * Check if a licence is installed
   * @return if a licence is installed and defined (not just defaults)
   */
  public static boolean isInstalled()
  {
    // Only an installed signed licence counts; the demo licence never does.
    if (signedLicence != null)
    {
      return true; 
    }
    return false;
  }

  /**
   * Validates the installed licence.
   * @return if a licence is installed and valid; false if no licence is installed
   */
  public static boolean isValid()
  {
    // Only InvalidLicenceException is turned into false; other runtime exceptions propagate.
    try
    {
      if (!isInstalled())
      {
        return false;
      }
      verify(signedLicence);
      return true;
    }
    catch(InvalidLicenceException ex) {}
    return false;
  }
  
  /**
   * Returns the installed licence.
   * When no licence has been installed, the Demo licence is returned.
   * @return a copy of the installed licence 
   */  
  public static Licence licence()
  {
    return licence.copy();
  }

  /**
   * @return Returns the current installed signed licence.
   * Or absent if no licence is installed.
   */  
  public static Optional<SignedLicence> signedLicence()
  {
    return Optional.ofNullable(signedLicence);
  }

  public static boolean isDemo()
  {
    // These getters read the current licence (the demo one until install) without checking its
    // signature.
    return licence.isDemo();
  }

  public static boolean isEnterprise()
  {
    return licence.isEnterprise();
  }
  
  public static boolean isParamDefined(String key)
  {
    return licence.isDefined(key);
  }
  
  public static int getIntParam(String key)
  {
    return licence.getParameterAsInt(key);
  }
  
  public static String getParam(String key)
  {
    return licence.getParameter(key);
  }
  
  public static Properties getParams()
  {
    return licence.getParameters();
  }

  /**
   * @return if the installed licence has expired today
   */
  public static boolean isExpired()
  {
    // Uses today's date in the system default time zone.
    return isExpiredAt(LocalDate.now());
  }

  public static boolean isExpiredAt(LocalDate date)
  {
    // Checks the current licence, so the demo licence is checked while nothing is installed.
    return new LicenceVerifier(licence).isExpiredAt(date);
  }

  /**
   * Return the latest date this license is valid
   * @return the last valid date of the installed licence
   */
  public static LocalDate getValidUntil()
  {
    return new LicenceVerifier(licence).getValidUntil();
  }

  /**
   * Undoes install and publicKey(PublicKey): back to the demo licence and the default key.
   */
  static void reset()
  {
    signedLicence = null;
    licence = DEMO_LICENCE;
    publicKey = KeyUtil.decodeKey64(PUBLIC_KEY);
  }
  
  static void publicKey(PublicKey pk)
  {
    publicKey = pk;
  }

  public static void verifyEnterprise() throws InvalidLicenceException
  {
    verify("Enterprise Edition");
  }

  public static void verifyStandard() throws InvalidLicenceException
  {
    verify("Standard Edition");
  }

  /**
   * Order: a licence must be installed, its signature must verify, then its type must equal
   * licenceType exactly (case-sensitive).
   */
  private static void verify(String licenceType) throws InvalidLicenceException
  {
    if (signedLicence == null)
    {
      throw new InvalidLicenceException("Needs a licence of type '"+licenceType+"' but no licence is installed at all");
    }
    verify(signedLicence);
    String installedType = getParam("licence.type");
    // If the type parameter is absent and getParam returns null, equals is false and the exception
    // is thrown.
    if (!licenceType.equals(installedType))
    {
      throw new InvalidLicenceException("Needs a licence of type '"+licenceType+"' "
              + "but installed is a licence of type '" + installedType + "'");
    }
  }
}
