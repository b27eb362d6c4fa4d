package ch.veltavan.ivy.error.dumper;

import java.io.PrintWriter;

/**
 * The error report that is handed to each {@link Dumper}
 */
public class DumperContext
{
  private final PrintWriter writer;

  /**
   * Constructor
   * @param writer the writer of the error report
   */
  public DumperContext(PrintWriter writer)
  {
    this.writer = writer;
  }

  /**
   * Writes the text into the error report
   * @param text the text
   */
  public void print(String text)
  {
    writer.print(text);
    writer.flush();
  }
}
