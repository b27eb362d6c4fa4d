package ch.veltavan.util;

/**
 * Base class of the engine's checked exceptions
 */
public class IvyException extends Exception
{
  /**
   * Constructor
   * @param message message that describes the error
   */
  public IvyException(String message)
  {
    super(message);
  }

  /**
   * Constructor
   * @param message message that describes the error
   * @param cause the exception that triggered this one
   */
  public IvyException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
