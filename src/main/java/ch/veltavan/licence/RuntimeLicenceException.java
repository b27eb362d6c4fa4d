package ch.veltavan.licence;

import ch.veltavan.util.IvyRuntimeException;

/**
 * This exception is a specific RuntimeException for the licence management
 */
public class RuntimeLicenceException extends IvyRuntimeException
{
  /**
   * Constructor
   * @param msg message that describes the error
   * @param wrapped the wrapped exception that triggered 
   */
  public RuntimeLicenceException(String msg, Throwable wrapped)
  {
    // Keeps the triggering exception as the cause, so its stack trace is kept.
    super(msg, wrapped);
  }

  /**
   * Constructor
   * @param msg message that describes the error
   */
  public RuntimeLicenceException(String msg)
  {
    super(msg);
  }

  /**
   * Constructor
   * @param wrapped the wrapped exception that triggered 
   */
  public RuntimeLicenceException(Throwable wrapped)
  {
    super(wrapped);
  }

}
