package ch.veltavan.licence;

/**
 * This exception is thrown if a licence can not be decoded or is not valid (signature, version, expiry).
 */
public class InvalidLicenceException extends LicenceException
{
  /**
   * Constructor
   * @param message message that describes the error
   */
  public InvalidLicenceException(String message)
  {
    super(message);
  }

  /**
   * Constructor
   * @param message message that describes the error
   * @param cause the exception that triggered this one
   */
  public InvalidLicenceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
