/*
 * Exercises the shared licence event manager: formatting and storing reported events, notifying
 * listeners, tracking unconfirmed and unsent events, capping the stored list, and confirming and
 * clearing. The manager is a singleton, so both listeners are removed and the licence state is
 * reset after each test to keep tests independent.
 */
package ch.veltavan.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LicenceEventManagerTest
{
  private final LicenceEventManager manager = LicenceEventManager.getInstance();
  private final List<LicenceEvent> notified = new ArrayList<>();
  /**
   * Throws on every event; it is added before the collecting listener to show that one failing
   * listener does not keep the others from being notified.
   */
  private final ILicenceEventListener failing = event -> {
    throw new IllegalStateException("listener failed");
  };
  private final ILicenceEventListener listener = notified::add;

  @AfterEach
  void reset()
  {
    manager.removeLicenceEventListener(failing);
    manager.removeLicenceEventListener(listener);
    TestLicences.reset();
  }

  @Test
  void reportAndNotify()
  {
    manager.addLicenceEventListener(failing);
    manager.addLicenceEventListener(listener);
    // The message is a MessageFormat pattern in which two quotes give one literal quote, so with
    // 26 and 25 it reads Users '26' of 25.
    var msg = manager.reportLicenceEvent(LicenceEvent.Level.WARN, "server.users.limit", "Users ''{0}'' of {1}", 26, 25);
    assertEquals("Users '26' of 25", msg);
    assertEquals(1, notified.size());
    var event = notified.get(0);
    assertEquals(LicenceEvent.Level.WARN, event.getLevel());
    assertEquals("server.users.limit", event.getLicenceParameter());
    assertEquals(List.of(event), manager.getUnconfirmedLicenceEvents());
    assertEquals(List.of(event), manager.getUnsentLicenceEvents());
    // Marking the event as sent removes it from the unsent list, while it stays in the unconfirmed
    // list.
    event.markAsSent();
    assertTrue(manager.getUnsentLicenceEvents().isEmpty());
  }

  @Test
  void keepsTheNewest200()
  {
    // Reports 201 events, numbered 0 to 200, one more than the stored list keeps.
    for (int i = 0; i <= 200; i++)
    {
      manager.reportLicenceEvent(LicenceEvent.Level.ERROR, "p", "event {0}", i);
    }
    var events = manager.getLicenceEvents();
    assertEquals(200, events.size());
    // The list is newest first: it holds event 200 down to event 1, and the oldest, event 0, has
    // been dropped.
    assertEquals("event 200", events.get(0).getMessage());
    assertEquals("event 1", events.get(199).getMessage());
  }

  @Test
  void confirmAllAndClear()
  {
    manager.reportLicenceEvent(LicenceEvent.Level.FATAL, "p", "first");
    // Confirming without a user name is expected to record the placeholder unknown user.
    manager.confirmAll(null);
    manager.reportLicenceEvent(LicenceEvent.Level.ERROR, "p", "second");
    manager.confirmAll("admin");
    var events = manager.getLicenceEvents();
    // Index 0 is the newer event, confirmed by admin; the older event keeps its earlier
    // confirmation instead of being overwritten by the second confirmAll.
    assertEquals("admin", events.get(0).getConfirmedByUser());
    assertEquals("unknown user", events.get(1).getConfirmedByUser());
    assertTrue(manager.getUnconfirmedLicenceEvents().isEmpty());
    manager.clear();
    assertTrue(manager.getLicenceEvents().isEmpty());
  }
}
