/*
 * Records one reported licence problem: its message, the licence parameter involved, when it
 * happened and how severe it is. These four final fields alone decide equals and hashCode. Two
 * mutable marks are kept beside them: the confirming user, set by confirm, and a sent flag, set by
 * markAsSent. Because neither mark takes part in equality, a confirmed event still equals an
 * unconfirmed event with the same four values.
 */
package ch.veltavan.licence;

import ch.veltavan.log.Logger;

import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LicenceEvent
{
  public enum Level
  {
    FATAL, ERROR, WARN
  }

  private final static Logger LOGGER = Logger.getPackageLogger(LicenceEvent.class);

  private final String message;
  private final String licenceParameter;
  private final Date timestamp;
  private final Level level;
  /**
   * Stays null until confirm is called; isConfirmed and toString both test only for null here.
   */
  private String confirmedByUser;
  private boolean fSent = false;

  public LicenceEvent(String message, String licenceParameter,
          Date timestamp, Level level)
  {
    this.message = message;
    this.licenceParameter = licenceParameter;
    this.timestamp = timestamp;
    this.level = level;
  }

  public String getMessage()
  {
    return message;
  }

  public String getLicenceParameter()
  {
    return licenceParameter;
  }

  public Date getTimestamp()
  {
    return timestamp;
  }

  public Level getLevel()
  {
    return level;
  }

  /**
   * Overwrites any earlier confirmation, so calling this with null makes the event count as
   * unconfirmed again.
   */
  public void confirm(String user)
  {
    confirmedByUser = user;
    LOGGER.info("User ''{0}'' has confirmed licence event ''{1}''", user, this);
  }

  public boolean isConfirmed()
  {
    if(confirmedByUser != null)
    {
      return true;
    }
    return false;
  }

  public String getConfirmedByUser()
  {
    return confirmedByUser;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(timestamp);
    builder.append(' ');
    builder.append(level);
    builder.append(' ');
    builder.append(licenceParameter);
    builder.append(' ');
    // The bracketed user appears only once the event is confirmed, giving for example "<timestamp>
    // WARN server.users.limit [admin] <message>".
    if (confirmedByUser != null)
    {
      builder.append('[');
      builder.append(confirmedByUser);
      builder.append(']');
      builder.append(' ');
    }
    builder.append(message);
    return builder.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof LicenceEvent)
    {
      LicenceEvent other = (LicenceEvent) obj;
      return new EqualsBuilder().append(message, other.message)
              .append(level, other.level)
              .append(licenceParameter, other.licenceParameter)
              .append(timestamp, other.timestamp).isEquals();
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    // Hashes the same four fields that equals compares, so equal events always share a hash code
    // when used in sets or maps.
    return new HashCodeBuilder().append(message).append(level)
            .append(licenceParameter).append(timestamp).toHashCode();
  }

  /**
   * Nothing here ever clears the flag again; LicenceEventManager.getUnsentLicenceEvents filters on
   * it.
   */
  public void markAsSent()
  {
    fSent = true;
  }

  public boolean isMarkedAsSent()
  {
    return fSent;
  }

}
