package ch.veltavan.licence;

import ch.veltavan.log.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Level;

/**
 * Collects licence events such as "you have just violated the used licence". Listeners can
 * be notified if a new event has occurred.
 */
public class LicenceEventManager
{
  private final static Logger LOGGER = Logger.getPackageLogger(LicenceEventManager.class);
  private static final LicenceEventManager INSTANCE = new LicenceEventManager();
  
  private final LinkedList<LicenceEvent> events = new LinkedList<>();
  private final List<ILicenceEventListener> listeners = new ArrayList<>();

  public static LicenceEventManager getInstance()
  {
    return INSTANCE;
  }
  

  /**
   * @param level
   * @param licenceParameter
   * @param message
   * @param args
   * @return the formatted event message
   */
  public synchronized String reportLicenceEvent(LicenceEvent.Level level, String licenceParameter, String message, Object ... args)
  {
    // In the message, single quotes must be doubled and placeholders are numbered from {0}.
    String msg = MessageFormat.format(message, args);
    
    LicenceEvent event = new LicenceEvent(msg, licenceParameter, new Date(), level);
    // Newest events come first. At most 200 are kept; the oldest is dropped.
    events.addFirst(event);
    if (events.size() > 200)
    {
      events.removeLast();
    }
    // Converts FATAL, ERROR and WARN to the log4j level of the same name.
    Level log4jLevel = Level.toLevel(level.toString());
    LOGGER.log(log4jLevel, msg);
    // Listeners run under this manager's lock. One that throws is logged and the others still run.
    for (ILicenceEventListener listener : listeners)
    {
      try
      {
        listener.licenceEventReported(event);
      }
      catch (Throwable th)
      {
        LOGGER.error("Licence event listener ''{0}'' has thrown an exception", th, listener);
      }
    }
    return msg;
  }

  /**
   * Returns all licence events not jet confirmed by one of the system administrators
   * @return unconfirmed licence events
   */
  public synchronized List<LicenceEvent> getUnconfirmedLicenceEvents()
  {
    // Returns a new list, but the events in it are shared. Confirming them changes this manager's
    // state.
    return events.stream().filter(e -> !e.isConfirmed()).toList();
  }
  
  /**
   * All reported licence events - confirmed and unconfirmed ones
   * @return all licence events
   */
  public synchronized List<LicenceEvent> getLicenceEvents()
  {
    return Collections.unmodifiableList(new ArrayList<>(events));
  }
  
  public synchronized void addLicenceEventListener(ILicenceEventListener listener)
  {
    listeners.add(listener);
  }
  
  public synchronized void removeLicenceEventListener(ILicenceEventListener listener)
  {
    listeners.remove(listener);
  }

  public synchronized void clear()
  {
    events.clear();
  }

  /**
   * Confirms the events unconfirmed at the moment of the call. Events reported afterwards stay
   * unconfirmed.
   */
  public void confirmAll(String user)
  {
    for (var event : getUnconfirmedLicenceEvents())
    {
      // A null user is recorded as "unknown user", so the event still counts as confirmed.
      event.confirm(user == null ? "unknown user" : user);
    }
  }

  public List<LicenceEvent> getUnsentLicenceEvents()
  {
    return events.stream().filter(e -> !e.isMarkedAsSent()).toList();
  }
}
