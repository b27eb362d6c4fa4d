/*
 * Decides whether a requested URL's host is allowed by the comma-separated host patterns from the
 * licence, and reports a licence error event when it is not. At construction the patterns are
 * split into exact hosts, prefixes (trailing '*') and suffixes (leading '*'), and loopback hosts
 * always pass. One instance is cached: the no-argument getInstance builds it from '*' for a demo
 * licence or from the 'public.urls' parameter otherwise, and it lasts until clearInstance or
 * getInstance(String) replaces it.
 */
package ch.veltavan.licence.url;

import ch.veltavan.licence.LicenceEvent;
import ch.veltavan.licence.LicenceEventManager;
import ch.veltavan.licence.SystemLicence;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Utility class for the public urls feature, to check requested urls against the licensed url patterns.
 *
 */
public class PublicUrls
{
  /**
   * Doubled apostrophes are MessageFormat escapes, so the rendered text shows single quotes around
   * the URL and the patterns.
   */
  private static final String LICENCE_EVENT_MESSAGE = "The requested url ''{0}'' is not accepted by the licenced public urls ''{1}''";
  private static final String WILDCARD = "*";
  
  private static PublicUrls instance;
  
  private final String patterns;
  private final Set<String> hosts;
  private final Set<String> hostsStarts;
  private final Set<String> hostsEnds;
  private final Set<String> hostsLocal = Set.of("localhost", "127.0.0.1", "[0:0:0:0:0:0:0:1]", "[::1]");
  
  private PublicUrls(String urlPatterns)
  {
    this.patterns = StringUtils.defaultString(urlPatterns);
    
    // Entries are trimmed and lower-cased, and empty ones are dropped; for example ' A.com,
    // ,*.b.org ' gives {a.com, *.b.org}.
    var h = Arrays.stream(patterns.split(","))
            .map(String::trim)
            .filter(StringUtils::isNotEmpty)
            .map(String::toLowerCase)
            .collect(Collectors.toSet());
    
    this.hosts = h.stream()
            .filter(u -> !u.endsWith(WILDCARD))
            .filter(u -> !u.startsWith(WILDCARD))
            .collect(Collectors.toSet());
    
    // A trailing '*' turns the entry into a prefix, so 'intra*' yields 'intra', which matches
    // 'intranet.example'. A lone '*' lands in both the prefix and suffix sets as an empty string,
    // which every host starts with, so it accepts all URLs.
    this.hostsEnds = h.stream()
            .filter(u -> u.endsWith(WILDCARD))
            .map(u -> Strings.CS.removeEnd(u, WILDCARD))
            .collect(Collectors.toSet());
    this.hostsStarts = h.stream()
            .filter(u -> u.startsWith(WILDCARD))
            .map(u -> Strings.CS.removeStart(u, WILDCARD))
            .collect(Collectors.toSet());
  }

  public static PublicUrls getInstance()
  {
    if (SystemLicence.isDemo())
    {
      return getInstance(() -> WILDCARD);
    }
    return getInstance(() -> SystemLicence.getParam("public.urls"));
  }

  /**
   * Always rebuilds the cache from the given patterns, replacing any instance already held.
   */
  public static PublicUrls getInstance(String patterns)
  {
    clearInstance();
    return getInstance(() -> patterns);
  }

  private static PublicUrls getInstance(Supplier<String> patterns)
  {
    if (PublicUrls.instance == null)
    {
      PublicUrls.instance = new PublicUrls(patterns.get());
    }
    return PublicUrls.instance;
  }
  
  public static void clearInstance()
  {
    PublicUrls.instance = null;
  }

  public boolean matches(String urlToTest)
  {
    String host = URI.create(urlToTest).getHost().toLowerCase();
    
    // exact host match
    if (hosts.contains(host))
    {
      return true;
    }
    // local hosts
    if (hostsLocal.contains(host))
    {
      return true;
    }
    // startsWith
    if (hostsEnds.stream().anyMatch(host::startsWith))
    {
      return true;
    }
    // endsWith
    if (hostsStarts.stream().anyMatch(host::endsWith))
    {
      return true;
    }
    
    reportLicenceEvent(urlToTest);
    return false;
  }

  private void reportLicenceEvent(String urlToTest)
  {
    var eventManager = LicenceEventManager.getInstance();
    // An event counts as a duplicate only while it is unconfirmed and only if its rendered
    // message, which holds both the URL and the pattern text, is identical.
    if (urlAlreadyReported(urlToTest, eventManager))
    {
      return; // avoid double events
    }
    eventManager.reportLicenceEvent(LicenceEvent.Level.ERROR, "public.urls",
            LICENCE_EVENT_MESSAGE, urlToTest, patterns);
  }

  private boolean urlAlreadyReported(String urlToTest, LicenceEventManager eventManager)
  {
    return eventManager.getUnconfirmedLicenceEvents()
            .stream()
            .anyMatch(event -> isEventForUrl(event, urlToTest));
  }

  private boolean isEventForUrl(LicenceEvent event, String urlToTest)
  {
    String message = MessageFormat.format(LICENCE_EVENT_MESSAGE, urlToTest, patterns);
    if (event.getLevel() == LicenceEvent.Level.ERROR
            && "public.urls".equals(event.getLicenceParameter())
            && message.equals(event.getMessage()))
    {
      return true;
    }
    return false;    
  }
  
  @Override
  public String toString()
  {
    return "PublicUrls [" + patterns + "]";
  }

  public String getPatterns()
  {
    return patterns;
  }
}
