/*
 * Checks which URLs the public URL check accepts: every URL while no licence is installed, and
 * once a licence is installed only local addresses and hosts that match the patterns in its
 * public.urls parameter.
 */
package ch.veltavan.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.licence.url.PublicUrls;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PublicUrlsTest
{
  @AfterEach
  void reset()
  {
    TestLicences.reset();
  }

  @Test
  void demoAcceptsAll()
  {
    assertTrue(PublicUrls.getInstance().matches("https://any.example.org/app"));
  }

  @Test
  void licencedPatterns() throws Exception
  {
    // The patterns are separated by commas and may start or end with a wildcard.
    SystemLicence.install(TestLicences.ownSigned("4711", "public.urls", "www.acme.com, Intranet*, *.acme.ch"));
    var urls = PublicUrls.getInstance();
    assertEquals("www.acme.com, Intranet*, *.acme.ch", urls.getPatterns());
    // Hosts are compared without regard to case, so WWW matches www and intranet7 matches
    // Intranet*.
    assertTrue(urls.matches("https://WWW.acme.com/app"));
    // Local addresses such as localhost and [::1] are accepted even though no pattern lists them.
    assertTrue(urls.matches("http://localhost:8080/app"));
    assertTrue(urls.matches("http://[::1]:8080/app"));
    assertTrue(urls.matches("http://intranet7:8080/app"));
    assertTrue(urls.matches("https://shop.acme.ch/"));
    assertTrue(LicenceEventManager.getInstance().getLicenceEvents().isEmpty());

    // The same refused URL is checked twice but yields a single ERROR event on public.urls naming
    // the URL, so repeated refusals of one URL are reported once.
    assertFalse(urls.matches("https://acme.com/"));
    assertFalse(urls.matches("https://acme.com/"));
    var events = LicenceEventManager.getInstance().getLicenceEvents();
    assertEquals(1, events.size());
    assertEquals(LicenceEvent.Level.ERROR, events.get(0).getLevel());
    assertEquals("public.urls", events.get(0).getLicenceParameter());
    assertTrue(events.get(0).getMessage().contains("'https://acme.com/'"));
  }
}
