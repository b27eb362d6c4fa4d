package ch.veltavan.di.restricted;

import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * Holds the engine's dependency injection
 */
public final class DiCore
{
  private static Injector globalInjector;

  private DiCore()
  {
  }

  /**
   * @return the engine's one injector, made on first use
   */
  public static synchronized Injector getGlobalInjector()
  {
    if (globalInjector == null)
    {
      globalInjector = Guice.createInjector();
    }
    return globalInjector;
  }
}
