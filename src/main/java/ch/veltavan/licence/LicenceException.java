package ch.veltavan.licence;

import ch.veltavan.util.IvyException;

/**
 * Base class for all licence-related exceptions
 */
public abstract class LicenceException extends IvyException
{
  /**
   * Construct new LicenceException
   *
   * @param message The exception message
   * @param cause The exception cause
    */
  public LicenceException(String message, Throwable cause)
  {
    // The class is abstract, so only subclasses are thrown. Both constructors pass straight to the
    // base.
    super(message, cause);
  }

  /**
   * Construct new LicenceException
   *
   * @param message The exception message
   */
  public LicenceException(String message)
  {
    super(message);
  }
}
