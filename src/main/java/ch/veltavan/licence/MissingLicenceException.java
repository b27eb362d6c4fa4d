package ch.veltavan.licence;

/**
 * This exception will be thrown in case that the system licence is not yet installed. 
 */
public class MissingLicenceException extends RuntimeLicenceException
{

  /**
   * constructor
   */
  public MissingLicenceException()
  {
    // Default message used when no system licence has been installed yet.
    this("Licence not installed.");
  }
  
  /**
   * constructor with message
   * @param message message
   */
  public MissingLicenceException(String message)
  {
    super(message);
  }

}
