package ch.veltavan.log;

import java.text.MessageFormat;

import org.apache.log4j.Level;

/**
 * The engine's logger. Messages are {@link MessageFormat} patterns; the logging is handed on to log4j.
 */
public final class Logger
{
  private final org.apache.log4j.Logger log4j;

  private Logger(org.apache.log4j.Logger log4j)
  {
    this.log4j = log4j;
  }

  /**
   * @param clazz a class of the package to log for
   * @return the logger of the package of the given class
   */
  public static Logger getPackageLogger(Class<?> clazz)
  {
    return new Logger(org.apache.log4j.Logger.getLogger(clazz.getPackageName()));
  }

  /**
   * Logs an info message
   * @param pattern the {@link MessageFormat} pattern of the message
   * @param args the arguments of the pattern
   */
  public void info(String pattern, Object... args)
  {
    if (log4j.isInfoEnabled())
    {
      log4j.info(MessageFormat.format(pattern, args));
    }
  }

  /**
   * Logs a message on the given level
   * @param level the level
   * @param message the message
   */
  public void log(Level level, String message)
  {
    log4j.log(level, message);
  }

  /**
   * Logs an error message with its cause
   * @param pattern the {@link MessageFormat} pattern of the message
   * @param throwable the cause
   * @param args the arguments of the pattern
   */
  public void error(String pattern, Throwable throwable, Object... args)
  {
    log4j.error(MessageFormat.format(pattern, args), throwable);
  }

  /**
   * Logs an error
   * @param throwable the error
   */
  public void error(Throwable throwable)
  {
    log4j.error(throwable.getMessage(), throwable);
  }
}
