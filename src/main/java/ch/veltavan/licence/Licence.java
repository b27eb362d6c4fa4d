package ch.veltavan.licence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Class implementing the 'real' licence.
 *
 * To any licence parameters can be added at runtime. They are represented by a
 * key/value pair.
 */
public final class Licence implements LicenceConstants
{
  /**
   * INCLUDE keeps the timestamp comment line that Properties.store writes. EXCLUDE drops it, so
   * the output does not depend on when it was written.
   */
  private enum DateHeader
  {
    INCLUDE, EXCLUDE;
  }

  static final Charset ENCODING = StandardCharsets.US_ASCII;
  private static final Logger LOGGER = Logger.getLogger(Licence.class);
  private final Properties properties;
  private final String description;

  /**
   * Public constructor to create an EMPTY licence that only carries the
   * licence number.
   *
   * @param productCode Product code (two-digits) to use
   * @param serialNumber Serial number to use
   */
  public Licence(String productCode, String serialNumber)
  {
    // The description becomes the first comment line of the stored text.
    this("Licence for " + productCode);
    // A null serial number throws a NullPointerException from setParameter.
    setParameter(Licence.PARAM_LICENCE_NUMBER, serialNumber);
  }

  /**
   * Constructor to create an EMPTY licence with specified description text.
   *
   * @param description The description text
   */
  Licence(String description)
  {
    this(description, new Properties());
  }

  /**
   * Private constructor to create an licence with given description and
   * parameters.
   *
   * @param description The description
   * @param properties All the parameters of the licence
   */
  private Licence(String description, Properties properties)
  {
    this.description = description;
    this.properties = properties;
  }

  /**
   * Create a copy of this licence
   *
   * @return The copy
   */
  Licence copy()
  {
    // The values are immutable Strings, so the cloned table can change independently of this one.
    return new Licence(description, (Properties) properties.clone());
  }

  /**
   * Adds a licence parameter. If the key already exists, then overwrite the
   * parameter.
   *
   * @param key The parameter key
   * @param value The parameter
   */
  public void setParameter(String key, String value)
  {
    // Leading and trailing whitespace is removed, so a value of only spaces is stored as empty. A
    // null key or value throws a NullPointerException.
    properties.setProperty(key, value.trim());
  }

  /**
   * Get the run time parameter or <code>null</code> if undefined!
   *
   * @param key The parameter key
   * @return parameter value
   */
  public String getParameter(String key)
  {
    return properties.getProperty(key);
  }

  /**
   * Get the run time parameter as an int.
   *
   * @param key The parameter key
   * @return the parameter value or {@link Integer#MIN_VALUE} if it is blank or not a number
   */
  public int getParameterAsInt(String key)
  {
    var p = getParameter(key);
    if (StringUtils.isBlank(p))
    {
      // Integer.MIN_VALUE marks a missing, blank or non-numeric value. It stays distinct from
      // VAL_UNLIMITED, which parses to 0.
      return Integer.MIN_VALUE;
    }
    try
    {
      return Integer.parseInt(p);
    }
    catch (NumberFormatException ex)
    {
      LOGGER.error("Could not parse licence parameter " + key, ex);
      return Integer.MIN_VALUE;
    }
  }

  /**
   * Get the run time parameter as a boolean.
   *
   * @param key The parameter key
   * @return {@link Boolean#TRUE} if the parameter value is equal to
   *         "true" (ignoring case), {@link Boolean#FALSE} otherwise
   */
  public boolean getParameterAsBoolean(String key)
  {
    // A missing parameter gives false.
    return Boolean.parseBoolean(getParameter(key));
  }

  /**
   * Returns whenever the runtime parameter specified by 'key' is properly set.
   * In other words, parameter exists and has a non-empty value.
   *
   * @param key
   * @return whenever the parameter is set
   */
  public boolean isSet(String key)
  {
    // A value present but empty counts as defined and not set.
    if(isDefined(key) && properties.getProperty(key).length() > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns whenever the runtime parameter specified by 'key' is defined (= exists)
   *
   * @param key
   * @return whenever the parameter is defined
   */
  public boolean isDefined(String key)
  {
    if(properties.getProperty(key) != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns whenever the runtime parameter specified by 'key' is defined (= exists), but not set (= empty value)
   *
   * @param key
   * @return whenever the parameter is defined but not set
   */
  public boolean isDefinedButNotSet(String key)
  {
    if(isDefined(key) && ! isSet(key))
    {
      return true;
    }
    return false;
  }

  /**
   * Get the properties.
   *
   * @return A copy of all properties.
   */
  public Properties getParameters()
  {
    return (Properties) properties.clone();
  }

  /**
   * Check if the Licence is a Demo licence
   *
   * @return <code>true</code> if the Licence is a demo
   */
  public boolean isDemo()
  {
    return VAL_LICENCE_TYPE_DEMO.equals(getParameter(PARAM_LICENCE_TYPE));
  }

  public boolean isEnterprise()
  {
    return VAL_LICENCE_TYPE_ENTERPRISE.equals(getParameter(PARAM_LICENCE_TYPE));
  }

  /**
   * Read a <code>Licence</code> from the passed ASCII string. The read
   * parameters are added to the internal properties object.
   *
   * @param licence The ASCII licence encoding
   * @throws IOException If an I/O error occures
   */
  void readFromAscii(String licence) throws IOException
  {
    // Loaded entries are added to or overwrite existing ones. Entries absent from the string are
    // kept.
    try (ByteArrayInputStream is = new ByteArrayInputStream(licence.getBytes(ENCODING)))
    {
      properties.load(is);
    }
  }

  /**
   * Write this licence as a sorted ASCII properties string
   *
   * @return The resulting ASCII string
   * @throws IOException If an I/O error occures
   */
  String writeToSortedAscii() throws IOException
  {
    return toSortedAscii(DateHeader.INCLUDE);
  }

  @Override
  public String toString()
  {
    try
    {
      // This includes the date line and unescaped Unicode, so it is meant for display, not for
      // comparison.
      return toSortedUnicode();
    }
    catch (IOException ex)
    {
      LOGGER.error("Could not build string for Licence", ex);
      return "";
    }
  }

  private String toSortedAscii(DateHeader dateHeader) throws IOException
  {
    try (ByteArrayOutputStream out = new ByteArrayOutputStream())
    {
      // store writes the description comment, then the date comment, then the entries in hash
      // order.
      properties.store(out, getDescription());
      var ascii = new String(out.toByteArray(), Licence.ENCODING);
      return sort(ascii, dateHeader);
    }
  }

  private String toSortedUnicode() throws IOException
  {
    try (StringWriter sw = new StringWriter())
    {
      try (var pw = new PrintWriter(sw))
      {
        // Unlike the stream variant, store(Writer) leaves non-ASCII characters unescaped.
        properties.store(pw, getDescription());
        var unicode = sw.toString();
        return sort(unicode, DateHeader.INCLUDE);
      }
    }
  }

  /**
   * The first two lines must be the description and date comments. This holds only for a non-null,
   * single-line description. The remaining entry lines are sorted as whole lines, so the result
   * does not depend on hash order: "b=2","a=1" becomes "a=1","b=2".
   */
  private static String sort(String all, DateHeader dateHeader)
  {
    List<String> lines = all.lines().collect(Collectors.toList());
    var builder = new StringBuilder();
    // ensure that the description and date fields are at the beginning
    var descLine = lines.remove(0);
    builder.append(descLine);
    builder.append(System.lineSeparator());
    // The date line is always removed. It is appended back only for INCLUDE.
    var dateLine = lines.remove(0);
    if (dateHeader == DateHeader.INCLUDE)
    {
      builder.append(dateLine);
      builder.append(System.lineSeparator());
    }
    Collections.sort(lines);
    for (var line : lines)
    {
      builder.append(line);
      builder.append(System.lineSeparator());
    }
    return builder.toString();
  }

  /**
   * The canonical form of a Licence, i.e. this Licence's content sorted and without LF and CR
   * @return canonical String without any LF and CR (but including other whitespace)
   */
  public String canonicalForm()
  {
    try
    {
      var canonical = toSortedAscii(DateHeader.EXCLUDE);
      // Dropping CR and LF makes the result independent of the platform line separator. For
      // example, "#Licence for 01", "a=1", "b=2" becomes "#Licence for 01a=1b=2". The description
      // stays in; the date is left out.
      return canonical.replaceAll("\\n|\\r", "");
    }
    catch (IOException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  private String getDescription()
  {
    return description;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof Licence)
    {
      if (this == obj)
      {
        return true;
      }
      var other = (Licence)obj;
      // Only the parameters are compared; the description is ignored. hashCode follows the same
      // rule.
      return this.properties.equals(other.properties);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return properties.hashCode();
  }
}
