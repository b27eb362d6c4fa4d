package ch.veltavan.util;

/**
 * Base class of the engine's runtime exceptions
 */
public class IvyRuntimeException extends RuntimeException
{
  /**
   * Constructor
   * @param message message that describes the error
   */
  public IvyRuntimeException(String message)
  {
    super(message);
  }

  /**
   * Constructor
   * @param message message that describes the error
   * @param cause the exception that triggered this one
   */
  public IvyRuntimeException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * Constructor
   * @param cause the exception that triggered this one
   */
  public IvyRuntimeException(Throwable cause)
  {
    super(cause);
  }
}
