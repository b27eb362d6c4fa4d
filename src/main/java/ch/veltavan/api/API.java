package ch.veltavan.api;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks of the parameters that the engine's API is called with
 */
public final class API
{
  private API()
  {
  }

  /**
   * @param value the parameter value
   * @param name the parameter name
   * @throws IllegalArgumentException if the value is null, empty or whitespace only
   */
  public static void checkParameterNotBlank(String value, String name)
  {
    if (StringUtils.isBlank(value))
    {
      throw new IllegalArgumentException("Parameter '" + name + "' must not be blank");
    }
  }

  /**
   * @param value the parameter value
   * @param name the parameter name
   * @throws IllegalArgumentException if the value is null
   */
  public static void checkParameterNotNull(Object value, String name)
  {
    if (value == null)
    {
      throw new IllegalArgumentException("Parameter '" + name + "' must not be null");
    }
  }
}
